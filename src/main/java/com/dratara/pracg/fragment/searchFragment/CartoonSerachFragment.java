/*
 * Searches the WikiAnime cloud class by name for the text in the host activity's search box and
 * shows the matches in a pull-to-refresh list of 20-row pages. A refresh can be set off by
 * lazyLoad, a MainSearchEvent or the activity's text-change listener, and each one goes through
 * the pull-down listener to getDataFromCloud, which replaces the list. Pulling up calls
 * loadMoreFromCloud, which appends the next page. Both share skipCount and listData.
 * mainSearchActivity must be set before initView runs.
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
import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.activity.MainSearchActivity;
import com.dratara.pracg.adapter.CartoonSearchrListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CartoonSerachFragment extends LazyFragment {

    /**
     * Assigned by the generated binding class, so ptrSearch and llPlaceholder are null until
     * ButterKnife.bind runs in initView.
     */
    @BindView(R.id.ptr_search)
    PullToRefreshListView ptrSearch;
    @BindView(R.id.ll_placeholder)
    LinearLayout llPlaceholder;

    /**
     * Offset of the last page requested. A successful refresh sets it to 0, and each load-more
     * adds 20.
     */
    private int skipCount;
    private String key;
    private ListView listview;
    private CartoonSearchrListAdapter adapter;
    /**
     * Backs the adapter. It is only cleared or appended to in the query callbacks, never
     * reassigned, so the instance given to the adapter is the one that gets filled.
     */
    private List<AVObject> listData;
    /**
     * Public so the host can set it. initData, getDataFromCloud and loadMoreFromCloud all
     * dereference it and its etSearch, so a null here fails in initView.
     */
    public MainSearchActivity mainSearchActivity;

    @Override
    protected void initView() {
        // Must come first, because every following line uses the bound views.
        ButterKnife.bind(this, getContentView());
        listData = new ArrayList<>();
        ptrSearch.setPullLoadEnabled(true);
        listview = ptrSearch.getRefreshableView();
        listview.setDivider(new ColorDrawable(0));
        adapter = new CartoonSearchrListAdapter(mContext, listData);
        listview.setAdapter(adapter);
        // Pull-down runs a full new search and pull-up fetches the next page. Every
        // doPullRefreshing call in this class relies on this routing.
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
                // The adapter's item at the position is cast to String and used as the id for the
                // wiki screen. An item of another type throws ClassCastException.
                String id = (String) listview.getItemAtPosition(position);
                AnimWikiActivity.start(mContext, id);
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
        // Registered in onCreate and unregistered in onDestroy, so MainSearchEvent is only
        // delivered between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MainSearchEvent event) {
        // The stored key is replaced almost at once, because getDataFromCloud reads the search box
        // again.
        key = event.getKey();
        ptrSearch.doPullRefreshing(true, 200);
    }

    private void initData() {
        // Each text change the activity reports starts a new refresh, which re-queries from the
        // first page.
        mainSearchActivity.setSearchTextChangeListener(new MainSearchActivity.SearchTextChangeListener() {
            @Override
            public void searchTextChange() {
                ptrSearch.doPullRefreshing(true, 200);
            }
        });
    }

    public void getDataFromCloud() {
        // The query text always comes from the search box. An empty string skips the query
        // entirely.
        key = mainSearchActivity.etSearch.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            // Matches rows whose name contains the key and returns the 20 newest by createdAt.
            AVQuery<AVObject> query = new AVQuery("WikiAnime");
            query.limit(20);
            query.whereContains("name", key);
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // On failure the placeholder is shown over the old rows, which are kept, and
                    // skipCount is left unchanged.
                    if (e != null) {
                        llPlaceholder.setVisibility(View.VISIBLE);
                        ptrSearch.onPullDownRefreshComplete();
                    } else {
                        // On success the list is replaced and paging restarts. The placeholder is
                        // hidden, then shown again if zero rows came back, so an empty result
                        // still shows it.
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
            // Without a key the refresh indicator is stopped and the list stays as it was.
            ptrSearch.onPullDownRefreshComplete();
        }
    }

    private void loadMoreFromCloud() {
        key = mainSearchActivity.etSearch.getText().toString();
        if (TextUtils.isEmpty(key)) {
            ptrSearch.onPullUpLoadComplete();
            return;
        }
        // The offset is advanced before the request. After a refresh it goes from 0 to 20, so rows
        // 21–40 are fetched, and the next load uses 40.
        skipCount = skipCount + 20;
        AVQuery<AVObject> query = new AVQuery("WikiAnime");
        query.limit(20);
        query.whereContains("name", key);
        query.skip(skipCount);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("网络异常");
                    // Rolls the offset back, e.g. 20 to 0, so the next pull asks for the same page
                    // again.
                    skipCount = skipCount - 20;
                    ptrSearch.onPullUpLoadComplete();
                } else {
                    // Rows are appended. An empty page adds nothing, but skipCount stays advanced,
                    // so the next load skips 20 more.
                    listData.addAll(list);
                    adapter.notifyDataSetChanged();
                    ptrSearch.onPullUpLoadComplete();
                }
            }
        });
    }
}
