/*
 * Loads one circle's articles from the AVOSCloud backend in pages of 20 and shows them in a
 * RecyclerView inside a SwipeToLoadLayout, with swipe-down refresh and swipe-up load-more. Refresh
 * and load-more each chain three background queries: the CircleGroup object for activity.objID
 * gives the circle name, the name finds the Tag whose label matches, and that tag selects
 * TRCircleArticle rows, pinned ones first. listData and descData are parallel lists holding each
 * article and its tag-stripped preview text at the same position. skipCount carries the paging
 * offset between calls, and a CollectEvent posted on EventBus only redraws the current rows.
 */
package com.dratara.pracg.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.Entity.event.CollectEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleDetailsActivity;
import com.dratara.pracg.activity.TopicEditActivity;
import com.dratara.pracg.adapter.NewestTopicListAdapter;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own refresh and load-more listener, so both gestures come back to the two
 * cloud-loading methods below.
 */
public class NewestTopicFragment extends LazyFragment implements OnLoadMoreListener, OnRefreshListener {

    private RecyclerView mRecyclerView;
    private NewestTopicListAdapter mAdapter;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    /**
     * Articles in display order; position i here matches position i in descData.
     */
    private List<AVObject> listData;
    /**
     * Preview text per article, built from the target's HTML content and kept the same length and
     * order as listData.
     */
    private List<String> descData;
    private LinearLayout sendTopic;
    /**
     * Read from the circle on each refresh and handed to every new adapter.
     */
    private String introduction;
    /**
     * Offset of the next page: 0 after a refresh, plus 20 for each load-more, and rolled back by
     * 20 when a load-more fails or comes back empty.
     */
    private int skipCount;
    /**
     * Both loaders dereference activity.objID, so this has to be assigned before lazyLoad or a
     * refresh runs.
     */
    public CircleDetailsActivity activity;
    /**
     * Redraws the rows already loaded without querying again; before the first page arrives there
     * is no adapter and the event is ignored.
     */
    @Subscribe
    public void onEventMainThread(CollectEvent event) {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView so the bus stops delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        // Registration happens here, once the view is built, and is undone in onDestroy.
        EventBus.getDefault().register(this);
        listData = new ArrayList<>();
        descData = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        sendTopic = (LinearLayout)findViewById(R.id.send_topic);
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);
    }

    /**
     * The null check covers calls made before initView has found the layout.
     */
    public void setRefreshEnable(boolean isEnable) {
        if (mSwipeToLoadLayout != null)
            mSwipeToLoadLayout.setRefreshEnabled(isEnable);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_circle_detail;
    }

    @Override
    protected void lazyLoad() {
        getDataFromCloud();
    }

    private void getDataFromCloud() {
        // A refresh always starts again from the first page, so the offset is reset before the
        // queries begin.
        skipCount=0;
        AVQuery<AVObject> queryCircleName=new AVQuery<AVObject>("CircleGroup");
        queryCircleName.getInBackground(activity.objID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e != null){
                    T.s("网络错误");
                    // Each failure branch stops the refresh indicator so the layout does not stay
                    // stuck in its refreshing state.
                    mSwipeToLoadLayout.setRefreshing(false);
                }else {
                    final String name=avObject.getString("name");
                    // The send button is rebound on every refresh with the circle name captured
                    // from this result.
                    sendTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TopicEditActivity.start(mContext, name);
                        }
                    });
                    introduction=avObject.getString("introduction");
                    AVQuery<AVObject> query = new AVQuery<>("Tag");
                    // Only the first Tag returned is used; if none comes back, the branch below
                    // just stops the indicator and leaves the old list shown.
                    query.whereEqualTo("label",name);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null){
                                T.s("网络错误");
                                mSwipeToLoadLayout.setRefreshing(false);
                            }else if (list == null || list.isEmpty()) {
                                mSwipeToLoadLayout.setRefreshing(false);
                            }else {
                                AVQuery<AVObject> query = new AVQuery<>("TRCircleArticle");
                                query.whereEqualTo("tag",list.get(0));
                                // Pinned articles come first, ranked by their "istop" value.
                                query.orderByDescending("istop");
                                // Fetching target and its author with each article lets the loop
                                // below read target content without another request.
                                query.include("target.author");
                                // The page size of 20 must match the step by which
                                // loadMoreFromCloud advances skipCount.
                                query.limit(20);
                                query.findInBackground(new FindCallback<AVObject>() {
                                    @Override
                                    public void done(List<AVObject> list, AVException e) {
                                        if (e != null) {
                                            T.s("网络错误");
                                            mSwipeToLoadLayout.setRefreshing(false);
                                        } else {
                                            // Both lists are cleared together so a refresh
                                            // replaces the page instead of appending to it.
                                            listData.clear();
                                            descData.clear();
                                            for (AVObject item: list){
                                                String descContent = item.getAVObject("target").getString("content");
                                                // "&nbsp;" entities become plain spaces before the
                                                // tags are stripped.
                                                String htmlContent = descContent.replaceAll("&nbsp;", " ");
                                                descData.add(HtmlUtils.htmlRemoveTag(htmlContent));
                                            }
                                            listData.addAll(list);
                                            // A new adapter is built after each refresh; once it
                                            // exists, onLoadMore stops returning early.
                                            setupRecyclerView(mRecyclerView);
                                            mSwipeToLoadLayout.setRefreshing(false);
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

    private void setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new NewestTopicListAdapter(listData,activity,descData);
        // The introduction is passed to the adapter only when the circle has one.
        if (introduction != null) {
            mAdapter.setIntroduction(introduction);
        }
        recyclerView.setAdapter(mAdapter);
    }

    private void loadMoreFromCloud(){
        // The offset moves before the request is sent, so after a refresh the first load-more
        // skips 20 and the second skips 40.
        skipCount += 20;
        AVQuery<AVObject> queryCircleName=new AVQuery<AVObject>("CircleGroup");
        queryCircleName.getInBackground(activity.objID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e != null){
                    T.s("网络错误101");
                    mSwipeToLoadLayout.setLoadingMore(false);
                }else {
                    // The circle and tag lookups are repeated on each load-more rather than cached
                    // from the refresh.
                    String name=avObject.getString("name");
                    AVQuery<AVObject> query = new AVQuery<>("Tag");
                    query.whereEqualTo("label",name);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null){
                                T.s("网络错误");
                                mSwipeToLoadLayout.setLoadingMore(false);
                            }else {
                                AVQuery<AVObject> query = new AVQuery<>("TRCircleArticle");
                                query.whereEqualTo("tag",list.get(0));
                                query.orderByDescending("istop");
                                query.include("target.author");
                                query.limit(20);
                                query.skip(skipCount);
                                query.findInBackground(new FindCallback<AVObject>() {
                                    @Override
                                    public void done(List<AVObject> list, AVException e) {
                                        if (e != null) {
                                            T.s("网络异常");
                                            // A failed request returns the offset to its previous
                                            // value so the next swipe asks for the same page
                                            // again.
                                            skipCount = skipCount - 20;
                                            mSwipeToLoadLayout.setLoadingMore(false);
                                        } else {
                                            // New articles and their previews are appended in the
                                            // same order, which keeps the two lists aligned.
                                            if (list != null && list.size() != 0) {
                                                for (AVObject item: list){
                                                    String descContent = item.getAVObject("target").getString("content");
                                                    String htmlContent = descContent.replaceAll("&nbsp;", " ");
                                                    descData.add(HtmlUtils.htmlRemoveTag(htmlContent));
                                                }
                                                listData.addAll(list);
                                                mAdapter.notifyDataSetChanged();
                                                mSwipeToLoadLayout.setLoadingMore(false);

                                            }
                                            else {
                                                // An empty page means nothing lies past the current
                                                // offset, so it is undone and the next attempt asks
                                                // for the same position.
                                                skipCount = skipCount - 20;
                                                mSwipeToLoadLayout.setLoadingMore(false);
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


    @Override
    public void onLoadMore() {
        // With no adapter there is nothing to append to, so the loading indicator is simply turned
        // off.
        if (mAdapter == null) {
            mSwipeToLoadLayout.setLoadingMore(false);
            return;
        }
        loadMoreFromCloud();
    }

    @Override
    public void onRefresh() {
        getDataFromCloud();
    }
}
