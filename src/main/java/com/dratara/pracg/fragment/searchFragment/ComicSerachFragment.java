/*
 * Searches the WikiBook cloud class for names containing the text in the host activity's search
 * box and shows them in a pull-to-refresh list, 20 rows per page. lazyLoad, MainSearchEvent and
 * the activity's text-change listener each start a pull-down refresh, and the listener set in
 * initView turns that into getDataFromCloud, which replaces listData. Pull-up runs
 * loadMoreFromCloud, which advances skipCount and appends. mainSearchActivity must be set before
 * initView, since initData uses it at once.
 */
package com.dratara.pracg.fragment.searchFragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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
import com.dratara.pracg.activity.ComicWikiActivity;
import com.dratara.pracg.activity.MainSearchActivity;
import com.dratara.pracg.adapter.ComicSearchrListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicSerachFragment extends LazyFragment {

    /**
     * Bound in initView by ButterKnife, so both views are null before that call.
     */
    @BindView(R.id.ptr_search)
    PullToRefreshListView ptrSearch;
    @BindView(R.id.ll_placeholder)
    LinearLayout llPlaceholder;

    /**
     * Offset of the last page requested. A refresh resets it to 0, and a load-more adds 20 and
     * takes it back on failure.
     */
    private int skipCount;
    private String key;
    private ComicSearchrListAdapter adapter;
    private ListView listview;
    /**
     * Shared by the adapter and both query callbacks. It is only cleared and appended to, never
     * replaced.
     */
    private List<AVObject> listData;
    /**
     * The host must assign this before initView, because initData and both queries read its
     * etSearch.
     */
    public MainSearchActivity mainSearchActivity;

    @Override
    protected void initView() {
        // Must run before any use of ptrSearch below.
        ButterKnife.bind(this, getContentView());
        listData = new ArrayList<>();
        ptrSearch.setPullLoadEnabled(true);
        listview = ptrSearch.getRefreshableView();
        listview.setDivider(new ColorDrawable(0));
        adapter = new ComicSearchrListAdapter(mContext, listData);
        listview.setAdapter(adapter);
        // Routes pull-down to a new search and pull-up to the next page. doPullRefreshing calls in
        // this class end up in getDataFromCloud this way.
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
        initData();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // The item at the clicked position is cast to String and passed as the id to the
                // comic wiki screen. Any other item type throws ClassCastException.
                String id = (String) listview.getItemAtPosition(position);
                ComicWikiActivity.start(mContext, id);
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.main_search_fragment;
    }

    @Override
    protected void lazyLoad() {
        ptrSearch.doPullRefreshing(true, 200);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, which bounds when MainSearchEvent is
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MainSearchEvent event) {
        // Replaced right away, because getDataFromCloud takes the key from the search box.
        key = event.getKey();
        ptrSearch.doPullRefreshing(true, 200);
    }

    private void initData() {
        // Every text change the activity reports restarts the search from the first page.
        mainSearchActivity.setSearchTextChangeListener(new MainSearchActivity.SearchTextChangeListener() {
            @Override
            public void searchTextChange() {
                Log.e("fuck","fuck");
                ptrSearch.doPullRefreshing(true, 200);
            }
        });
    }

    public void getDataFromCloud() {
        key = mainSearchActivity.etSearch.getText().toString();
        // With an empty key there is no query: the refresh indicator is stopped and the rows stay.
        if (!TextUtils.isEmpty(key)) {
            // Finds rows whose name contains the key and returns the 20 newest by createdAt.
            AVQuery<AVObject> query = new AVQuery("WikiBook");
            query.limit(20);
            query.whereContains("name", key);
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // A failed search shows the placeholder but keeps the old rows and skipCount.
                    if (e != null) {
                        llPlaceholder.setVisibility(View.VISIBLE);
                        ptrSearch.onPullDownRefreshComplete();
                    } else {
                        // On success the rows are replaced and the offset reset. The placeholder
                        // is hidden, then shown again if nothing matched.
                        skipCount = 0;
                        listData.clear();
                        listData.addAll(list);
                        adapter.notifyDataSetChanged();
                        llPlaceholder.setVisibility(View.INVISIBLE);
                        ptrSearch.onPullDownRefreshComplete();
                        if (listData.size() == 0) {
                            llPlaceholder.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            ptrSearch.onPullDownRefreshComplete();
        }
    }

    private void loadMoreFromCloud() {
        key = mainSearchActivity.etSearch.getText().toString();
        // Without a key there is no query; only the load indicator is stopped.
        if (TextUtils.isEmpty(key)) {
            ptrSearch.onPullUpLoadComplete();
            return;
        }
        // Advanced before the request. After a refresh this gives 20, which fetches rows 21–40,
        // and the next load asks for 40.
        skipCount = skipCount + 20;
        AVQuery<AVObject> query = new AVQuery("WikiBook");
        query.limit(20);
        query.whereContains("name", key);
        query.skip(skipCount);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("网络异常");
                    // Undoes the advance, e.g. 40 back to 20, so a retry requests the same page.
                    skipCount = skipCount - 20;
                    ptrSearch.onPullUpLoadComplete();
                } else {
                    // Appends the page. An empty page leaves the rows as they are but keeps
                    // skipCount advanced.
                    listData.addAll(list);
                    adapter.notifyDataSetChanged();
                    ptrSearch.onPullUpLoadComplete();
                }
            }
        });
    }
}
