/*
 * Searches two cloud tables, virtual-figure wiki entries and figure wiki entries, for names
 * containing the text in the search activity's box, and shows the matches in one pull-to-refresh
 * list. A pull-down, the lazy first load, a MainSearchEvent or a search text change all request a
 * refresh, which runs getDataFromCloud. A pull-up runs loadMoreFromCloud. Both methods chain two
 * background queries, starting the second only from the first's success callback, and append into
 * the shared listData that the adapter reads. The mainSearchActivity field must be assigned before
 * initView runs, because initView registers a listener on it and both query methods read its
 * etSearch.
 */
package com.dratara.pracg.fragment.searchFragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.Entity.event.MainSearchEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.MainSearchActivity;
import com.dratara.pracg.activity.WikiFigureActivity;
import com.dratara.pracg.activity.WikiVirtualFigureActivity;
import com.dratara.pracg.adapter.FigureSearchrListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 界面：
 * 搜索内容页-虚拟人物展示
 */
public class FigureSerachFragment extends LazyFragment{

    /**
     * Bound by ButterKnife.bind in initView and null before that; every callback below ends its
     * pull-down or pull-up through it.
     */
    @BindView(R.id.ptr_search)
    PullToRefreshListView ptrSearch;
    /**
     * Made visible when a query fails or a search finds nothing, and invisible once results
     * arrive.
     */
    @BindView(R.id.ll_placeholder)
    LinearLayout llPlaceholder;
    /**
     * Public and assigned from outside. initData and both query methods dereference it, so it must
     * be non-null before the view is built.
     */
    public MainSearchActivity mainSearchActivity;

    /**
     * Offset passed to skip() for both tables. getDataFromCloud resets it to 0 and each pull-up
     * raises it by 10, matching the per-table limit.
     */
    private int skipCount;
    /**
     * The one list the adapter was built with. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the data.
     */
    private List<AVObject> listData;
    private ListView listview;
    private FigureSearchrListAdapter adapter;
    /**
     * Search text, re-read from etSearch at the start of each query method and used by both
     * chained queries.
     */
    private String key;

    @Override
    protected void initView() {
        ButterKnife.bind(this, getContentView());

        listData = new ArrayList<>();

        // Enables the pull-up gesture that leads to loadMoreFromCloud.
        ptrSearch.setPullLoadEnabled(true);
        listview = ptrSearch.getRefreshableView();
        listview.setDivider(new ColorDrawable(0x00000000));
        adapter = new FigureSearchrListAdapter(mContext,listData);
        listview.setAdapter(adapter);

        ptrSearch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataFromCloud();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
                loadMoreFromCloud();
            }
        });

        // Runs after the refresh listener is set, so a reported text change can already start a
        // refresh.
        initData();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are the AVObjects held in listData, so the cloud class name tells which
                // table a row came from. WikiFigure rows open the figure page; every other row, in
                // this list only WikiVirtualFigure rows, opens the virtual figure page. Both pages
                // are opened by objectId.
                AVObject avObject = (AVObject) listview.getItemAtPosition(i);
                String objectid = avObject.getClassName();
                if("WikiFigure".equals(objectid)){
                    WikiFigureActivity.start(mContext, avObject.getObjectId());
                }else {
                    WikiVirtualFigureActivity.start(mContext, avObject.getObjectId());}
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.main_search_fragment;
    }


    @Override
    protected void lazyLoad() {
        // On first lazy display this requests a pull-down refresh, the path that the listener in
        // initView serves with getDataFromCloud.
        ptrSearch.doPullRefreshing(true, 200);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called for each posted MainSearchEvent. The key stored here is overwritten when
     * getDataFromCloud reads the search box again.
     */
    @Subscribe
    public void onEventMainThread(MainSearchEvent event) {
        key = event.getKey();
        ptrSearch.doPullRefreshing(true, 200);
    }


    /**
     * 分离出来的searchActivity的点击回调列表刷新事件
     */
    private void initData(){
        mainSearchActivity.setSearchTextChangeListener(new MainSearchActivity.SearchTextChangeListener() {
            @Override
            public void searchTextChange() {
                // Any change reported by the activity restarts the search from the first page.
                ptrSearch.doPullRefreshing(true, 200);
            }
        });
    }


    public void getDataFromCloud(){
        // A new search starts from offset 0, so the next pull-up begins at 10.
        skipCount = 0;
        key = mainSearchActivity.etSearch.getText().toString();
        // With an empty key the refresh ends at once and the list keeps its old rows.
        if (TextUtils.isEmpty(key)){
            ptrSearch.onPullDownRefreshComplete();
        }else {

            //第一步：查询虚拟人物wiki数据
            AVQuery<AVObject> query = new AVQuery<>("WikiVirtualFigure");
            query.limit(10);
            query.whereContains("name", key);
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avObjects, AVException e) {
                    // On this failure the list is not cleared, so the earlier rows stay while the
                    // placeholder is shown.
                    if (e != null) {
                        llPlaceholder.setVisibility(View.VISIBLE);
                        ptrSearch.onPullDownRefreshComplete();
                    }else{
                        // The list is cleared only once the first query succeeds. Virtual figures
                        // come first, then up to 10 figures, so a page holds up to 20 rows.
                        listData.clear();
                        listData.addAll(avObjects);

                        //第二步：查询wiki人物数据
                        AVQuery<AVObject> query = new AVQuery<>("WikiFigure");
                        query.limit(10);
                        query.whereContains("name", key);
                        query.orderByDescending("createdAt");
                        query.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> avObjects, AVException e) {
                                // Here listData already holds the new virtual figures, so the
                                // adapter is still notified in order to show them.
                                if (e != null) {
                                    adapter.notifyDataSetChanged();
                                    llPlaceholder.setVisibility(View.VISIBLE);
                                    ptrSearch.onPullDownRefreshComplete();
                                }else{
                                    listData.addAll(avObjects);
                                    adapter.notifyDataSetChanged();
                                    llPlaceholder.setVisibility(View.INVISIBLE);
                                    ptrSearch.onPullDownRefreshComplete();
                                    // Example: 0 virtual figures and 0 figures leave listData
                                    // empty, so the placeholder made invisible just above is shown
                                    // again.
                                    if (listData.size() == 0) {
                                        llPlaceholder.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    private void loadMoreFromCloud(){
        key = mainSearchActivity.etSearch.getText().toString();
        if (TextUtils.isEmpty(key)){
            ptrSearch.onPullUpLoadComplete();
            return;
        }
        // Example: after a refresh skipCount is 0. The first pull-up asks each table for rows 10
        // to 19, the second for rows 20 to 29.
        skipCount = skipCount + 10;

        //第一步：查询虚拟人物wiki数据
        AVQuery<AVObject> query = new AVQuery<>("WikiVirtualFigure");
        query.limit(10);
        query.whereContains("name", key);
        query.skip(skipCount);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // skipCount is moved back here, so the next pull-up asks for this offset again.
                if (e != null) {
                    skipCount = skipCount - 10;
                    T.s("网络异常");
                    ptrSearch.onPullUpLoadComplete();
                }else{
                    // These rows are not shown yet; the adapter is notified only after the second
                    // query, in either branch.
                    listData.addAll(avObjects);

                    //第二步：查询wiki人物数据
                    AVQuery<AVObject> query = new AVQuery<>("WikiFigure");
                    query.limit(10);
                    query.whereContains("name", key);
                    query.skip(skipCount);
                    query.orderByDescending("createdAt");
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> avObjects, AVException e) {
                            // A failure here keeps skipCount advanced and still shows the virtual
                            // figures already appended.
                            if (e != null) {
                                adapter.notifyDataSetChanged();
                                T.s("网络异常");
                                ptrSearch.onPullUpLoadComplete();
                            }else{
                                listData.addAll(avObjects);
                                adapter.notifyDataSetChanged();

                                ptrSearch.onPullUpLoadComplete();
                            }
                        }
                    });
                }
            }
        });
    }

}
