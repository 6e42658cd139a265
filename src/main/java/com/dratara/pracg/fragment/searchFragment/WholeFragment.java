/*
 * Builds the "all" search results by querying five cloud tables in turn: virtual figures, figures,
 * anime, books and circle groups. It matches names containing the search box text and shows the
 * results in one pull-to-refresh list. A pull-down, the lazy first load, a MainSearchEvent or a
 * search text change run getDataFromCloud, and a pull-up runs loadMoreFromCloud. Each method nests
 * five background queries, starting the next only from the previous success callback, appends
 * every batch to the shared listData and notifies the adapter after each batch. The public
 * mainSearchActivity must be set before initView, which registers a listener on it.
 */
package com.dratara.pracg.fragment.searchFragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.dratara.pracg.adapter.WholeSearchrListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 界面：
 * 搜索内容页-全部
 */
public class WholeFragment extends LazyFragment{
    /**
     * Bound in initView by ButterKnife; every callback below ends its pull-down or pull-up through
     * it.
     */
    @BindView(R.id.ptr_search)
    PullToRefreshListView ptrSearch;
    /**
     * Made visible when any pull-down stage fails or a search finds nothing, and made invisible
     * after the last stage succeeds.
     */
    @BindView(R.id.ll_placeholder)
    LinearLayout llPlaceholder;
    /**
     * Assigned from outside. initData and both query methods dereference it, so it must be
     * non-null when initView runs.
     */
    public MainSearchActivity mainSearchActivity;

    /**
     * Offset for skip() in all five tables at once. It is 0 after a pull-down and rises by 4 per
     * pull-up, the same as each table's limit.
     */
    private int skipCount;
    /**
     * Created once and refilled in place, because the adapter holds this exact list.
     */
    private List<AVObject> listData;
    private ListView listview;
    private WholeSearchrListAdapter adapter;
    /**
     * Search text read from etSearch by each query method and captured by all of the nested
     * callbacks.
     */
    private String key;

    @Override
    protected void initView() {
        ButterKnife.bind(this, getContentView());

        listData = new ArrayList<>();

        // Enables the pull-up gesture handled by loadMoreFromCloud.
        ptrSearch.setPullLoadEnabled(true);
        listview = ptrSearch.getRefreshableView();
        listview.setDivider(new ColorDrawable(0x00000000));
        adapter = new WholeSearchrListAdapter(mContext,listData);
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

        // Registers the activity's text-change callback once the list and the refresh listener
        // exist.
        initData();
    }

    @Override
    protected int setContentView() {
        return R.layout.main_search_fragment;
    }


    @Override
    protected void lazyLoad() {
        // On first lazy display this requests a pull-down refresh, the path that the listener
        // above serves with getDataFromCloud.
        ptrSearch.doPullRefreshing(true, 200);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the bus drops this fragment when it goes away.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each MainSearchEvent requests a refresh. The stored key is replaced when getDataFromCloud
     * reads the search box.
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
                // A text change reported by the activity restarts the search at the first page.
                ptrSearch.doPullRefreshing(true, 200);
            }
        });
    }

    /**
     * 获取搜索界面  全部区域 的初始化 的数据
     */
    public void getDataFromCloud(){
        // Example: skipCount is reset to 0 here, so the first pull-up asks every table for rows 4
        // to 7.
        skipCount = 0;
        key = mainSearchActivity.etSearch.getText().toString();
        // An empty key ends the refresh without any query and leaves the current rows in place.
        if (TextUtils.isEmpty(key)){
            ptrSearch.onPullDownRefreshComplete();
        }else {

            //第一步：查询虚拟人物wiki数据
            AVQuery<AVObject> query = new AVQuery<>("WikiVirtualFigure");
            // Four rows per table across five tables give at most 20 rows after a pull-down.
            query.limit(4);
            // Matches names that contain the key anywhere, not only at the start.
            query.whereContains("name", key);
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avObjects, AVException e) {
                    // A failure at this first stage leaves the previous search's rows in listData,
                    // because the clear happens only on success.
                    if (e != null) {
                        llPlaceholder.setVisibility(View.VISIBLE);
                        ptrSearch.onPullDownRefreshComplete();
                    }else{
                        Log.e("11111",""+avObjects.size());
                        // Cleared only after the first table answers, so the old rows stay visible
                        // until then.
                        listData.clear();
                        listData.addAll(avObjects);
                        // The adapter is notified after every stage, so rows appear table by table
                        // while the chain runs.
                        adapter.notifyDataSetChanged();

                        //第二步：查询wiki人物数据
                        AVQuery<AVObject> query = new AVQuery<>("WikiFigure");
                        query.limit(4);
                        query.whereContains("name", key);
                        query.orderByDescending("createdAt");
                        query.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> avObjects, AVException e) {
                                // From this stage on, a failure stops the chain, shows the
                                // placeholder and keeps the rows of the tables already added.
                                if (e != null) {
                                    llPlaceholder.setVisibility(View.VISIBLE);
                                    ptrSearch.onPullDownRefreshComplete();
                                }else{
                                    Log.e("22222",""+avObjects.size());
                                    listData.addAll(avObjects);
                                    adapter.notifyDataSetChanged();

                                    //第三步：查询wiki动漫
                                    AVQuery<AVObject> query = new AVQuery<>("WikiAnime");
                                    query.limit(4);
                                    query.whereContains("name", key);
                                    query.orderByDescending("createdAt");
                                    query.findInBackground(new FindCallback<AVObject>() {
                                        @Override
                                        public void done(List<AVObject> avObjects, AVException e) {
                                            if (e != null) {
                                                llPlaceholder.setVisibility(View.VISIBLE);
                                                ptrSearch.onPullDownRefreshComplete();
                                            }else{
                                                Log.e("33333",""+avObjects.size());
                                                listData.addAll(avObjects);
                                                adapter.notifyDataSetChanged();

                                                //第四步：查询WikiBook数据
                                                AVQuery<AVObject> query = new AVQuery<>("WikiBook");
                                                query.limit(4);
                                                query.whereContains("name", key);
                                                query.orderByDescending("createdAt");
                                                query.findInBackground(new FindCallback<AVObject>() {
                                                    @Override
                                                    public void done(List<AVObject> avObjects, AVException e) {
                                                        if (e != null) {
                                                            llPlaceholder.setVisibility(View.VISIBLE);
                                                            ptrSearch.onPullDownRefreshComplete();
                                                        }else{
                                                            listData.addAll(avObjects);
                                                            adapter.notifyDataSetChanged();
                                                            //第五步：查询 圈子 数据
                                                            AVQuery<AVObject> query = new AVQuery<>("CircleGroup");
                                                            query.limit(4);
                                                            // Fetches each circle's owner object along with the
                                                            // circle in the same query.
                                                            query.include("owner");
                                                            query.whereContains("name", key);
                                                            query.orderByDescending("createdAt");
                                                            query.findInBackground(new FindCallback<AVObject>() {
                                                                @Override
                                                                public void done(List<AVObject> avObjects, AVException e) {
                                                                    if (e != null) {
                                                                        llPlaceholder.setVisibility(View.VISIBLE);
                                                                        ptrSearch.onPullDownRefreshComplete();
                                                                    }else{
                                                                        listData.addAll(avObjects);

                                                                        // The adapter is told after each table, the last
                                                                        // time here once all five have been added.
                                                                        adapter.notifyDataSetChanged();
                                                                        llPlaceholder.setVisibility(View.INVISIBLE);
                                                                        ptrSearch.onPullDownRefreshComplete();
                                                                        // Example: five empty answers leave listData at size
                                                                        // 0, so the placeholder hidden just above is shown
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
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * 加载更多事件：
     */
    private void  loadMoreFromCloud(){
        key = mainSearchActivity.etSearch.getText().toString();
        // With an empty key nothing is queried, skipCount stays where it was and the pull-up
        // ends.
        if(!TextUtils.isEmpty(key)){
            // Example: 0 after a pull-down becomes 4 here, then 8 on the next pull-up. The same
            // offset is used for all five tables.
            skipCount=skipCount+4;

            //第一步：查询虚拟人物wiki数据
            AVQuery<AVObject> query = new AVQuery<>("WikiVirtualFigure");
            query.limit(4);
            query.whereContains("name", key);
            query.skip(skipCount);
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avObjects, AVException e) {
                    // Failures on load more return early, with no message and no placeholder
                    // change. skipCount is moved back, so the next pull-up asks for this offset
                    // again.
                    if (e != null) {
                        skipCount = skipCount - 4;
                        ptrSearch.onPullUpLoadComplete();
                        return;
                    }
                    // Rows are appended below the existing ones; nothing is cleared on a pull-up.
                    listData.addAll(avObjects);
                    adapter.notifyDataSetChanged();

                    //第二步：查询wiki人物数据
                    AVQuery<AVObject> query = new AVQuery<>("WikiFigure");
                    query.limit(4);
                    query.skip(skipCount);
                    query.whereContains("name", key);
                    query.orderByDescending("createdAt");
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> avObjects, AVException e) {
                            // A failure from this stage on ends the pull-up with skipCount still
                            // advanced and keeps the rows already appended.
                            if (e != null) {
                                ptrSearch.onPullUpLoadComplete();
                                return;
                            }
                            listData.addAll(avObjects);
                            adapter.notifyDataSetChanged();

                            // Third stage: anime entries at the same offset.
                            AVQuery<AVObject> query = new AVQuery<>("WikiAnime");
                            query.limit(4);
                            query.skip(skipCount);
                            query.whereContains("name", key);
                            query.orderByDescending("createdAt");
                            query.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> avObjects, AVException e) {
                                    if (e != null) {
                                        ptrSearch.onPullUpLoadComplete();
                                        return;
                                    }
                                            listData.addAll(avObjects);
                                            adapter.notifyDataSetChanged();

                                    // Fourth stage: books at the same offset.
                                    AVQuery<AVObject> query = new AVQuery<>("WikiBook");
                                    query.limit(4);
                                    query.skip(skipCount);
                                    query.whereContains("name", key);
                                    query.orderByDescending("createdAt");
                                    query.findInBackground(new FindCallback<AVObject>() {
                                        @Override
                                        public void done(List<AVObject> avObjects, AVException e) {
                                            if (e != null) {
                                                ptrSearch.onPullUpLoadComplete();
                                                return;
                                            }
                                            listData.addAll(avObjects);
                                            adapter.notifyDataSetChanged();
                                            Log.e("44444",""+avObjects.size());
                                    //第五步：查询圈子数据
                                            AVQuery<AVObject> query = new AVQuery<>("CircleGroup");
                                            query.limit(4);
                                            // As in the pull-down, each circle is fetched together
                                            // with its owner object.
                                            query.include("owner");
                                            query.skip(skipCount);
                                            query.whereContains("name", key);
                                            query.orderByDescending("createdAt");
                                            query.findInBackground(new FindCallback<AVObject>() {
                                                @Override
                                                public void done(List<AVObject> avObjects, AVException e) {
                                                    if (e != null) {
                                                        ptrSearch.onPullUpLoadComplete();
                                                        return;
                                                    }
                                                    listData.addAll(avObjects);
                                                    Log.e("55555",""+avObjects.size());

                                                    adapter.notifyDataSetChanged();
                                                    // A successful page hides the placeholder. Unlike
                                                    // the pull-down, it does not show the placeholder
                                                    // again when a page adds nothing.
                                                    llPlaceholder.setVisibility(View.INVISIBLE);
                                                    ptrSearch.onPullUpLoadComplete();
                                                }
                                            });



                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }else {
            ptrSearch.onPullUpLoadComplete();
        }
    }


}
