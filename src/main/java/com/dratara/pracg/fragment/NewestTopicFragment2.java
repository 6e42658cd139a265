/*
 * Shows one circle's articles from the AVOSCloud backend in a PullToRefreshRecyclerView, newest
 * reply first, 20 at a time. Pull-down runs getDataFromCloud and pull-up runs loadMoreFromCloud;
 * both resolve the circle name from activity.objID, find the Tag with that label, then query
 * TRCircleArticle by that tag. listData and descData stay parallel: each article and its
 * tag-stripped preview share a position, and pull-up loading stays enabled only while the last
 * page came back full. A tapped row is remembered by index and id, and the next onResume fetches
 * that article again and swaps the fresh copy into the same row.
 */
package com.dratara.pracg.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.Entity.event.CollectEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleDetailsActivity;
import com.dratara.pracg.activity.TopicEditActivity;
import com.dratara.pracg.adapter.NewestTopicListAdapter;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Refresh and paging are wired through an anonymous listener on the pull-to-refresh view rather
 * than through interfaces on the fragment.
 */
public class NewestTopicFragment2 extends LazyFragment {

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private NewestTopicListAdapter mAdapter;
    /**
     * Articles in display order, kept position-for-position with descData.
     */
    private List<AVObject> listData;
    private List<String> descData;
    private LinearLayout sendTopic;
    private String introduction;
    /**
     * Offset of the next page: 0 after a refresh and 20 higher per successful load-more, rolled
     * back on failure or on an empty page.
     */
    private int skipCount;
    /**
     * Object id of the last tapped article, used by updateItem to fetch that article again.
     */
    private String onClickId;
    /**
     * Adapter index of the last tapped row; -1 means no row is waiting to be updated on resume.
     */
    private int onClickIndex = -1;
    /**
     * Read as activity.objID by both loaders, so it has to be set before the first refresh starts.
     */
    public CircleDetailsActivity activity;

    @Subscribe
    public void onEventMainThread(CollectEvent event) {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        listData = new ArrayList<>();
        descData = new ArrayList<>();
        new AVStatus();
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.recycerview);
        sendTopic = (LinearLayout)findViewById(R.id.send_topic);
        // The same call is made again from lazyLoad; the listener set just below sends pull-down
        // to getDataFromCloud and pull-up to loadMoreFromCloud.
        mPullToRefreshRecyclerView.doPullRefreshing(true, 200);
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getDataFromCloud();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                loadMoreFromCloud();
            }
        });
    }

    public void setRefreshEnable(boolean isEnable) {
        // Guarded because the view is only looked up in initView.
        if (mPullToRefreshRecyclerView != null)
            mPullToRefreshRecyclerView.setPullRefreshEnabled(isEnable);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_circle_detail2;
    }

    @Override
    protected void lazyLoad() {
        mPullToRefreshRecyclerView.doPullRefreshing(true, 200);
    }

    private void getDataFromCloud() {
        // A refresh always starts from the first page.
        skipCount=0;
        AVQuery<AVObject> queryCircleName=new AVQuery<AVObject>("CircleGroup");
        queryCircleName.getInBackground(activity.objID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e != null){
                    T.s("网络错误");
                    mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                }else {
                    final String name=avObject.getString("name");
                    // Rebinds the send button on each refresh to the circle name just fetched.
                    sendTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TopicEditActivity.start(mContext, name);
                        }
                    });
                    introduction=avObject.getString("introduction");
                    AVQuery<AVObject> query = new AVQuery<>("Tag");
                    query.whereEqualTo("label",name);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null){
                                T.s("网络错误");
                                mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                            }else if (list == null || list.isEmpty()){
                                mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                            }else {
                                AVQuery<AVObject> query = new AVQuery<>("TRCircleArticle");
                                query.whereEqualTo("tag",list.get(0));
                                // Articles are ordered by most recent reply first.
                                query.orderByDescending("lastreply");
                                query.include("target.author");
                                query.limit(20);
                                query.findInBackground(new FindCallback<AVObject>() {
                                    @Override
                                    public void done(List<AVObject> list, AVException e) {
                                        if (e != null) {
                                            T.s("网络错误");
                                            mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                                        } else {
                                            // Both lists are cleared together so the new page
                                            // replaces the old one.
                                            listData.clear();
                                            descData.clear();
                                            for (AVObject item: list){
                                                String descContent = item.getAVObject("target").getString("content");
                                                String htmlContent = descContent.replaceAll("&nbsp;", " ");
                                                descData.add(HtmlUtils.htmlRemoveTag(htmlContent));
                                            }
                                            listData.addAll(list);
                                            // A new adapter, with its click callback and
                                            // introduction, is built on each refresh.
                                            setupRecyclerView();
                                            mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                                            // A full page suggests more may follow, so pull-up
                                            // stays on; a page of, say, 13 turns it off until the
                                            // next refresh.
                                            if (list.size()==20){
                                                mPullToRefreshRecyclerView.setPullLoadEnabled(true);
                                            }else{
                                                mPullToRefreshRecyclerView.setPullLoadEnabled(false);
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

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mPullToRefreshRecyclerView.getContext());
        mPullToRefreshRecyclerView.getRefreshableView().setLayoutManager(linearLayoutManager);
        mAdapter = new NewestTopicListAdapter(listData,activity,descData);
        // Stores the tapped row so onResume can fetch that article again after returning from
        // whatever the tap opened.
        mAdapter.setOnItemClick(new NewestTopicListAdapter.OnItemClick() {
            @Override
            public void onClick(int index, String id) {
                onClickId = id;
                onClickIndex = index;
                T.l("index " + index);
            }
        });
        if (introduction != null) {
            mAdapter.setIntroduction(introduction);
        }
        mPullToRefreshRecyclerView.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only fetches when a tap was recorded since the last successful update.
        if (onClickIndex > -1){
            updateItem();
        }
    }

    /**
     * Fetches the tapped article again by objectId with its target and author, then replaces the
     * same entries in both lists.
     */
    private void updateItem(){
        AVQuery<AVObject> query = new AVQuery<>("TRCircleArticle");
        query.include("target.author");
        query.include("target");
        query.whereEqualTo("objectId",onClickId);
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e ==null && avObject != null){
                    T.l("updateItem success admire " + avObject.getAVObject("target").getInt("admire"));
                    // The adapter index is one higher than the listData position, so index 1 maps
                    // to listData[0]. The preview text in descData is replaced along with the row.
                    listData.remove(onClickIndex-1);
                    listData.add(onClickIndex - 1, avObject);
                    String htmlContent = avObject.getAVObject("target").getString("content").replaceAll("&nbsp;", " ");
                    descData.set(onClickIndex - 1, HtmlUtils.htmlRemoveTag(htmlContent));
                    mAdapter.notifyDataSetChanged();
                    // Cleared only on success, so after a failure the next onResume tries the same
                    // article again.
                    onClickIndex = -1;
                }else if (e != null) {
                    T.l(e.getMessage());
                }
            }
        });
    }

    private void loadMoreFromCloud(){
        // Offset moves first, so the first pull-up after a refresh skips 20 and the second skips
        // 40.
        skipCount += 20;
        AVQuery<AVObject> queryCircleName=new AVQuery<AVObject>("CircleGroup");
        queryCircleName.getInBackground(activity.objID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e != null){
                    T.s("网络错误101");
                    mPullToRefreshRecyclerView.onPullUpLoadComplete();
                }else {
                    // The circle and tag are looked up again on every pull-up instead of reusing
                    // the refresh results.
                    String name=avObject.getString("name");
                    AVQuery<AVObject> query = new AVQuery<>("Tag");
                    query.whereEqualTo("label",name);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null){
                                T.s("网络错误");
                                mPullToRefreshRecyclerView.onPullUpLoadComplete();
                            }else {
                                AVQuery<AVObject> query = new AVQuery<>("TRCircleArticle");
                                query.whereEqualTo("tag",list.get(0));
                                query.orderByDescending("lastreply");
                                query.include("target.author");
                                query.limit(20);
                                query.skip(skipCount);
                                query.findInBackground(new FindCallback<AVObject>() {
                                    @Override
                                    public void done(List<AVObject> list, AVException e) {
                                        if (e != null) {
                                            T.s("网络异常");
                                            // Undoing the step on failure makes the next pull-up
                                            // request the same page.
                                            skipCount = skipCount - 20;
                                            mPullToRefreshRecyclerView.onPullUpLoadComplete();
                                        } else {
                                            // New articles and previews are appended in matching
                                            // order to keep the two lists aligned.
                                            if (list != null && list.size() != 0) {
                                                for (AVObject item: list){
                                                    String descContent = item.getAVObject("target").getString("content");
                                                    String htmlContent = descContent.replaceAll("&nbsp;", " ");
                                                    descData.add(HtmlUtils.htmlRemoveTag(htmlContent));
                                                }
                                                listData.addAll(list);
                                                mAdapter.notifyDataSetChanged();
                                                mPullToRefreshRecyclerView.onPullUpLoadComplete();
                                                // Same full-page rule as the refresh: exactly 20
                                                // keeps pull-up on, fewer turns it off.
                                                if (list.size()==20){
                                                    mPullToRefreshRecyclerView.setPullLoadEnabled(true);
                                                }else{
                                                    mPullToRefreshRecyclerView.setPullLoadEnabled(false);
                                                }
                                            }
                                            else {
                                                // An empty page leaves the pull-up setting as it was
                                                // and rolls back the offset, so a repeat pull asks
                                                // for the same position.
                                                skipCount = skipCount - 20;
                                                mPullToRefreshRecyclerView.onPullUpLoadComplete();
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
