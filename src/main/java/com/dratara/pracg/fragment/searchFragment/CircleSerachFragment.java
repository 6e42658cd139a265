/*
 * Searches the CircleGroup cloud class by name, fetching each row's owner with it, and lists the
 * matches 20 at a time in a pull-to-refresh list. Refreshes come from lazyLoad, a MainSearchEvent
 * or the host activity's text-change listener, and all reach getDataFromCloud through the
 * pull-down listener, which replaces the rows. Pull-up appends a page through loadMoreFromCloud,
 * which only moves skipCount forward once that page arrives. mainSearchActivity must be assigned
 * before initView.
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
import com.dratara.pracg.activity.CircleDetailsActivity;
import com.dratara.pracg.activity.MainSearchActivity;
import com.dratara.pracg.adapter.CircleSearchrListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CircleSerachFragment extends LazyFragment {
    /**
     * Filled by the generated binding class during ButterKnife.bind in initView; null before that.
     */
    @BindView(R.id.ptr_search)
    PullToRefreshListView ptrSearch;
    @BindView(R.id.ll_placeholder)
    LinearLayout llPlaceholder;
    /**
     * Offset of the last page that loaded successfully. A refresh sets it to 0.
     */
    private int skipCount;
    private String key;
    private CircleSearchrListAdapter adapter;
    /**
     * Adapter data that is mutated in place by the query callbacks, never reassigned.
     */
    private List<AVObject> listData;
    /**
     * Set by the host before initView. initData and both query methods dereference it and its
     * search box.
     */
    public MainSearchActivity mainSearchActivity;

    @Override
    protected void initView() {
        ButterKnife.bind(this, getContentView());
        listData = new ArrayList<>();
        ptrSearch.setPullLoadEnabled(true);
        // final so the click listener below can read it; unlike the sibling fragments, no field
        // keeps it.
        final ListView listview = ptrSearch.getRefreshableView();
        listview.setDivider(new ColorDrawable(0));
        adapter = new CircleSearchrListAdapter(mContext, listData);
        listview.setAdapter(adapter);
        // Pull-down runs a new search from the first page, and pull-up appends the next page. Each
        // doPullRefreshing call here depends on this.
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
                // Casts the adapter's item at this position to String and opens the circle details
                // with it as the id. Any other item type throws ClassCastException.
                String id = (String) listview.getItemAtPosition(position);
                CircleDetailsActivity.start(mContext, id);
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
        // Paired with unregister in onDestroy, so events are received only while the fragment
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MainSearchEvent event) {
        // Overwritten straight away, because getDataFromCloud always rereads the key from
        // etSearch.
        key = event.getKey();
        ptrSearch.doPullRefreshing(true, 200);
    }

    private void initData() {
        // A text change in the activity's box starts a fresh refresh from the first page.
        mainSearchActivity.setSearchTextChangeListener(new MainSearchActivity.SearchTextChangeListener() {
            @Override
            public void searchTextChange() {
                ptrSearch.doPullRefreshing(true, 200);
            }
        });
    }

    public void getDataFromCloud() {
        key = mainSearchActivity.etSearch.getText().toString();
        // An empty box skips the query and only stops the refresh indicator.
        if (!TextUtils.isEmpty(key)) {
            AVQuery<AVObject> query = new AVQuery("CircleGroup");
            query.limit(20);
            query.whereContains("name", key);
            // Loads each result's owner pointer with the same query, so the list can show owner
            // data without a second request.
            query.include("owner");
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // On failure the placeholder is shown but the current rows and skipCount are
                    // kept.
                    if (e != null) {
                        llPlaceholder.setVisibility(View.VISIBLE);
                        ptrSearch.onPullDownRefreshComplete();
                    } else {
                        // On success the rows are replaced and paging restarts at 0. The
                        // placeholder is hidden, then shown again when the result is empty.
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

    /**
     * Adds the next 20 groups. skipCount is raised once the page arrives: after a refresh it is 0, so the
     * first load skips 20 (rows 21–40) and the next skips 40.
     */
    private void loadMoreFromCloud() {
        key = mainSearchActivity.etSearch.getText().toString();
        if (TextUtils.isEmpty(key)) {
            ptrSearch.onPullUpLoadComplete();
            return;
        }
        // Computed but not stored, so a failed request leaves skipCount where it was and the next
        // pull asks for the same page.
        final int nextSkip = skipCount + 20;
        AVQuery<AVObject> query = new AVQuery("CircleGroup");
        query.limit(20);
        query.whereContains("name", key);
        query.skip(nextSkip);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("网络异常");
                    ptrSearch.onPullUpLoadComplete();
                } else {
                    // Committed only here, after the page has arrived. An empty page still moves
                    // the offset on by 20.
                    skipCount = nextSkip;
                    listData.addAll(list);
                    adapter.notifyDataSetChanged();
                    ptrSearch.onPullUpLoadComplete();
                }
            }
        });
    }
}
