/*
 * Shows one circle's articles, newest reply first, in a pull-to-refresh list, and keeps the row
 * the user last clicked up to date. Each load follows three chained background queries. First the
 * CircleGroup row named by activity.objID gives the name and introduction, then the Tag labelled
 * with that name is found, and finally TRCircleArticle rows with type 1 under that first tag are
 * fetched 20 at a time. Pull-up loading stays enabled only while pages come back full. An item
 * click records its position and article id, and the next time the fragment resumes that single
 * article is fetched again and swapped into both lists at the same slot.
 */
package com.dratara.pracg.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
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
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EssenceTopicFragment2 extends LazyFragment implements OnLoadMoreListener, OnRefreshListener {
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private List<AVObject> listData;
    private NewestTopicListAdapter mAdapter;
    /**
     * Offset of the last requested page: reset to 0 by a refresh and raised by 20 for each load
     * more.
     */
    private int skipCount;
    private LinearLayout sendTopic;
    private String introduction;
    /**
     * Must be set by the host before any load starts, because every query chain begins with
     * activity.objID.
     */
    public CircleDetailsActivity activity;
    /**
     * Parallel to listData: every add, clear or set on one is mirrored on the other, so the
     * adapter can read both by one position.
     */
    private List<String> descData;
    private String onClickId;
    /**
     * Recorded together with onClickId by the adapter's item click; -1 means no row is waiting to
     * be fetched again.
     */
    private int onClickIndex = -1;

    /**
     * Any CollectEvent redraws the bound rows; the null check covers events that arrive before the
     * first load has built an adapter.
     */
    @Subscribe
    public void onEventMainThread(CollectEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the bus drops this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void setRefreshEnable(boolean refreshEnable) {
        // The pull view is looked up in initView; earlier calls are ignored.
        if (mPullToRefreshRecyclerView != null) {
            mPullToRefreshRecyclerView.setPullRefreshEnabled(refreshEnable);
        }
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        listData = new ArrayList<>();
        descData = new ArrayList<>();
        sendTopic = (LinearLayout) findViewById(R.id.send_topic);
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.recycerview);
        // Both gestures of the pull view lead here: pulling down reruns the full chain from offset
        // 0, and pulling up fetches the next page.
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
        // Placeholder that opens the editor without a circle; it is replaced once the circle name
        // has loaded.
        sendTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, TopicEditActivity.class));
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_circle_detail2;
    }

    @Override
    protected void lazyLoad() {
        // The query chain is not called here directly; the first load is started through the pull
        // view.
        mPullToRefreshRecyclerView.doPullRefreshing(true, 200);
    }

    /**
     * 从云端获取数据
     */
    private void getDataFromCloud() {
        // A refresh starts again from the first page, so the next load more asks for offset 20.
        skipCount = 0;
        final AVQuery<AVObject> queryCircleName = new AVQuery<>("CircleGroup");
        queryCircleName.getInBackground(activity.objID, new GetCallback<AVObject>() {
            @Override
            public void done(final AVObject avObject, AVException e) {
                if (e != null) {
                    T.s("网络错误");
                    mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                } else {
                    final String name = avObject.getString("name");
                    // Replaces the placeholder so that new posts open the editor with this
                    // circle's name.
                    sendTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicEditActivity.start(mContext, name);
                        }
                    });
                    introduction = avObject.getString("introduction");
                    AVQuery<AVObject> query = new AVQuery<>("Tag");
                    query.whereEqualTo("label", name);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                                mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                            } else if (list.isEmpty()) {
                                // No matching tag means no article query can be built; only the
                                // refresh indicator is finished and any earlier rows stay.
                                mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                            } else {
                                AVQuery<AVObject> query1 = new AVQuery<>("TRCircleArticle");
                                query1.whereEqualTo("type", 1);
                                AVQuery<AVObject> query2 = new AVQuery<>("TRCircleArticle");
                                query2.whereEqualTo("tag", list.get(0));
                                List<AVQuery<AVObject>> queries = Arrays.asList(query1, query2);
                                AVQuery<AVObject> mainQuery = AVQuery.and(queries);
                                // Newest reply first: the first page holds the 20 articles with
                                // the latest lastreply.
                                mainQuery.orderByDescending("lastreply");
                                mainQuery.include("target.author");
                                mainQuery.limit(20);
                                mainQuery.findInBackground(new FindCallback<AVObject>() {
                                    @Override
                                    public void done(List<AVObject> list, AVException e) {
                                        if (e != null) {
                                            T.s("网络错误");
                                            mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                                        } else {
                                            // The lists are cleared only after the new page has
                                            // arrived, so a failed refresh leaves the old rows in
                                            // place.
                                            listData.clear();
                                            descData.clear();
                                            for (AVObject object : list) {
                                                String content = object.getAVObject("target").getString("content")
                                                        .replaceAll("&nbsp;", " ");
                                                descData.add(HtmlUtils.htmlRemoveTag(content));
                                            }
                                            listData.addAll(list);
                                            // A new adapter is built over the same two lists on
                                            // the pull view's inner RecyclerView.
                                            setupRecyclerView(mPullToRefreshRecyclerView.getRefreshableView());
                                            mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                                            // A full page of 20 turns pull-up loading on; a short
                                            // page, such as 13 items, turns it off because nothing
                                            // follows at the next offset.
                                            if (list.size() == 20) {
                                                mPullToRefreshRecyclerView.setPullLoadEnabled(true);
                                            } else {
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when an item click has recorded a position since the last successful update.
        if (onClickIndex > -1) {
            updateItem();
        }
    }

    /**
     * Fetches the clicked article again by its objectId, with target and author included as in the
     * list query, and puts it back in place.
     */
    private void updateItem() {
        AVQuery<AVObject> query = new AVQuery<>("TRCircleArticle");
        query.include("target.author");
        query.whereEqualTo("objectId", onClickId);
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // On an error or no match the recorded click is kept, so the next onResume tries
                // again.
                if (e != null || avObject == null) {
                    return;
                }
                // The recorded position is treated as one past the list index: a click at position
                // 5 replaces entry 4 of listData and of descData.
                listData.remove(onClickIndex - 1);
                // Removing and then adding at the same index keeps the list's size and order, so
                // other rows keep their positions.
                listData.add((onClickIndex - 1), avObject);
                String content = avObject.getAVObject("target").getString("content")
                        .replaceAll("&nbsp;", " ");
                descData.set(onClickIndex - 1, HtmlUtils.htmlRemoveTag(content));
                mAdapter.notifyDataSetChanged();
                // Cleared only after a successful swap, so the same row is not fetched again on
                // every resume.
                onClickIndex = -1;
            }
        });
    }

    /**
     * 设置主列表
     */
    private void setupRecyclerView(RecyclerView recyclerView) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new NewestTopicListAdapter(listData, activity, descData);
        // The click callback only records the position and id; the fetch waits until onResume.
        mAdapter.setOnItemClick(new NewestTopicListAdapter.OnItemClick() {
            @Override
            public void onClick(int position, String topicId) {
                onClickId = topicId;
                onClickIndex = position;
            }
        });
        // Uses the introduction saved by the most recent successful circle lookup.
        mAdapter.setIntroduction(introduction);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * 请求更多
     */
    private void loadMoreFromCloud() {
        // Raised before the request: the first load more after a refresh asks for items 20 to 39,
        // the next for 40 to 59.
        skipCount = skipCount + 20;
        final AVQuery<AVObject> queryCircleName = new AVQuery<>("CircleGroup");
        queryCircleName.getInBackground(activity.objID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e != null) {
                    T.s("网络错误101");
                    mPullToRefreshRecyclerView.onPullUpLoadComplete();
                } else {
                    String name = avObject.getString("name");
                    final AVQuery<AVObject> query = new AVQuery<>("Tag");
                    query.whereEqualTo("label", name);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                                mPullToRefreshRecyclerView.onPullUpLoadComplete();
                            } else {
                                AVQuery<AVObject> query1 = new AVQuery<>("TRCircleArticle");
                                query1.whereEqualTo("type", 1);
                                AVQuery<AVObject> query2 = new AVQuery<>("TRCircleArticle");
                                query2.whereEqualTo("tag", list.get(0));
                                List<AVQuery<AVObject>> queries = Arrays.asList(query1, query2);
                                AVQuery<AVObject> mainQuery = AVQuery.and(queries);
                                // Same filter and newest-reply order as the refresh query, offset
                                // by skipCount.
                                mainQuery.orderByDescending("lastreply");
                                mainQuery.include("target.author");
                                mainQuery.limit(20);
                                mainQuery.skip(skipCount);
                                mainQuery.findInBackground(new FindCallback<AVObject>() {
                                    @Override
                                    public void done(List<AVObject> list, AVException e) {
                                        if (e != null) {
                                            T.s("网络异常");
                                            // The offset is rolled back so that the next pull
                                            // retries the same page; for example 40 returns to 20.
                                            skipCount = skipCount - 20;
                                            mPullToRefreshRecyclerView.onPullUpLoadComplete();
                                        } else {
                                            if (list == null || list.size() == 0) {
                                                // An empty page means nothing lies past this offset;
                                                // rolling back lets a later pull ask for the same
                                                // page again.
                                                skipCount = skipCount - 20;
                                                mPullToRefreshRecyclerView.onPullUpLoadComplete();
                                            } else {
                                                for (AVObject object : list) {
                                                    String content = object.getAVObject("target").getString("content")
                                                            .replaceAll("&nbsp;", " ");
                                                    descData.add(HtmlUtils.htmlRemoveTag(content));
                                                }
                                                listData.addAll(list);
                                                // The adapter already holds these lists, so
                                                // notifying it is enough to draw the appended rows.
                                                mAdapter.notifyDataSetChanged();
                                                mPullToRefreshRecyclerView.onPullUpLoadComplete();
                                                // Same rule as a refresh: only a full page of 20
                                                // keeps pull-up loading on.
                                                if (list.size() == 20) {
                                                    mPullToRefreshRecyclerView.setPullLoadEnabled(true);
                                                } else {
                                                    mPullToRefreshRecyclerView.setPullLoadEnabled(false);
                                                }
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
        // Passes the interface's load-more callback to the same loader that the pull view's
        // pull-up gesture uses.
        loadMoreFromCloud();
    }

    @Override
    public void onRefresh() {
        // Passes the interface's refresh callback to the same full reload that pulling down runs.
        getDataFromCloud();
    }


}
