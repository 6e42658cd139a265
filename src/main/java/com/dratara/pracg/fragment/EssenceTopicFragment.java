/*
 * Shows one circle's article list with pull-down refresh and pull-up loading, fetching pages of 20
 * from the cloud backend. Each load runs three chained background queries. First the CircleGroup
 * row named by the host activity's objID gives the circle name and introduction. Then the Tag
 * whose label equals that name is looked up, and finally TRCircleArticle rows with type 1 under
 * that first tag are fetched. A refresh starts again at offset 0 and rebuilds the adapter, while
 * load more advances skipCount and appends to the same lists. listData and descData stay
 * index-aligned: entry i of descData is the tag-stripped content preview of article i.
 */
package com.dratara.pracg.fragment;

import android.content.Intent;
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
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EssenceTopicFragment extends LazyFragment implements OnLoadMoreListener, OnRefreshListener {
    private List<AVObject> listData;
    private NewestTopicListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    /**
     * Offset of the next page: 0 after a refresh, raised by 20 before each load-more request and
     * lowered by 20 again when that request fails or returns nothing.
     */
    private int skipCount;
    private LinearLayout sendTopic;
    private String introduction;
    /**
     * Must be set by the host before lazyLoad, a refresh or a load more runs, because every query
     * chain starts from activity.objID and the default post button launches from it.
     */
    public CircleDetailsActivity activity;
    /**
     * Parallel to listData: each add or clear on one is mirrored on the other, so the adapter can
     * read both by the same position.
     */
    private List<String> descData;

    /**
     * Any CollectEvent redraws the rows already bound; the null check covers events that arrive
     * before the first load has built an adapter.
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
        // Pairs with the register call in initView, so the bus drops this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void setRefreshEnable(boolean refreshEnable) {
        // The layout is looked up in initView, so calls made before that are ignored rather than
        // failing.
        if (mSwipeToLoadLayout != null) {
            mSwipeToLoadLayout.setRefreshEnabled(refreshEnable);

        }
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        listData = new ArrayList<>();
        descData = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        sendTopic = (LinearLayout) findViewById(R.id.send_topic);
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        // Placeholder handler that opens the editor without a circle; it is replaced once the
        // circle row has loaded and its name is known.
        sendTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, TopicEditActivity.class));
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_circle_detail;
    }

    @Override
    protected void lazyLoad() {
        // The first load runs the same query chain that a pull-down refresh reaches through
        // onRefresh.
        getDataFromCloud();
    }

    /**
     * 从云端获取数据
     */
    private void getDataFromCloud() {
        // A refresh starts again from the first page, so the next load more resumes at offset 20.
        skipCount = 0;
        final AVQuery<AVObject> queryCircleName = new AVQuery<>("CircleGroup");
        queryCircleName.getInBackground(activity.objID, new GetCallback<AVObject>() {
            @Override
            public void done(final AVObject avObject, AVException e) {
                if (e != null) {
                    T.s("网络错误");
                    mSwipeToLoadLayout.setRefreshing(false);
                } else {
                    final String name = avObject.getString("name");
                    // Replaces the placeholder handler so that new posts open the editor with this
                    // circle's name.
                    sendTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicEditActivity.start(mContext,name);
                        }
                    });
                    // Kept in a field so that setupRecyclerView can hand it to each new adapter.
                    introduction = avObject.getString("introduction");
                    AVQuery<AVObject> query = new AVQuery<>("Tag");
                    query.whereEqualTo("label", name);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                                mSwipeToLoadLayout.setRefreshing(false);
                            } else if (list == null || list.isEmpty()) {
                                // With no matching tag no article query can be built; the spinner
                                // stops and rows from any earlier load stay on screen.
                                mSwipeToLoadLayout.setRefreshing(false);
                            } else {
                                AVQuery<AVObject> query1 = new AVQuery<>("TRCircleArticle");
                                query1.whereEqualTo("type", 1);
                                AVQuery<AVObject> query2 = new AVQuery<>("TRCircleArticle");
                                query2.whereEqualTo("tag", list.get(0));
                                List<AVQuery<AVObject>> queries = Arrays.asList(query1, query2);
                                // Combines both conditions, so only type-1 articles under this
                                // circle's first tag match.
                                AVQuery<AVObject> mainQuery = AVQuery.and(queries);
                                // Sorted by istop descending; with limit 20 and no skip this is
                                // the first page.
                                mainQuery.orderByDescending("istop");
                                // Asks for each article's target and that target's author in the
                                // same result, so the content read in the loop below is already
                                // present.
                                mainQuery.include("target.author");
                                mainQuery.limit(20);
                                mainQuery.findInBackground(new FindCallback<AVObject>() {
                                    @Override
                                    public void done(List<AVObject> list, AVException e) {
                                        if (e != null) {
                                            T.s("网络错误");
                                            mSwipeToLoadLayout.setRefreshing(false);
                                        } else {
                                            // The lists are cleared only after the new page has
                                            // arrived, so a failed refresh keeps the old rows.
                                            listData.clear();
                                            descData.clear();
                                            for (AVObject object : list) {
                                                // The "&nbsp;" entity becomes a plain space before
                                                // tags are stripped, so the preview shows spaces
                                                // instead of the raw entity.
                                                String content = object.getAVObject("target").getString("content")
                                                        .replaceAll("&nbsp;", " ");
                                                descData.add(HtmlUtils.htmlRemoveTag(content));
                                            }
                                            listData.addAll(list);
                                            // A new adapter is built over the same two lists on
                                            // every successful refresh, instead of the old one
                                            // being notified.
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

    /**
     * 设置主列表
     */
    private void setupRecyclerView(RecyclerView recyclerView) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the lists themselves, so later appends in loadMoreFromCloud appear
        // after notifyDataSetChanged without a rebuild.
        mAdapter = new NewestTopicListAdapter(listData, activity, descData);
        mAdapter.setIntroduction(introduction);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * 请求更多
     */
    private void loadMoreFromCloud() {
        // Advanced before the request so the query skips what is already shown: after a refresh
        // the first load more asks for items 20 to 39, the next for 40 to 59.
        skipCount = skipCount + 20;
        final AVQuery<AVObject> queryCircleName = new AVQuery<>("CircleGroup");
        queryCircleName.getInBackground(activity.objID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e != null) {
                    T.s("网络错误101");
                    // Each failure branch subtracts the 20 again so the next pull retries the same
                    // offset; for example 40 falls back to 20.
                    skipCount = skipCount - 20;
                    mSwipeToLoadLayout.setLoadingMore(false);
                } else {
                    String name = avObject.getString("name");
                    final AVQuery<AVObject> query = new AVQuery<>("Tag");
                    query.whereEqualTo("label", name);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                                skipCount = skipCount - 20;
                                mSwipeToLoadLayout.setLoadingMore(false);
                            } else if (list == null || list.isEmpty()) {
                                skipCount = skipCount - 20;
                                mSwipeToLoadLayout.setLoadingMore(false);
                            } else {
                                AVQuery<AVObject> query1 = new AVQuery<>("TRCircleArticle");
                                query1.whereEqualTo("type", 1);
                                AVQuery<AVObject> query2 = new AVQuery<>("TRCircleArticle");
                                query2.whereEqualTo("tag", list.get(0));
                                List<AVQuery<AVObject>> queries = Arrays.asList(query1, query2);
                                AVQuery<AVObject> mainQuery = AVQuery.and(queries);
                                mainQuery.orderByDescending("istop");
                                mainQuery.include("target.author");
                                mainQuery.limit(20);
                                // Same filter and order as the refresh query, shifted by skipCount
                                // to the following page.
                                mainQuery.skip(skipCount);
                                mainQuery.findInBackground(new FindCallback<AVObject>() {
                                    @Override
                                    public void done(List<AVObject> list, AVException e) {
                                        if (e != null) {
                                            T.s("网络异常");
                                            skipCount = skipCount - 20;
                                            mSwipeToLoadLayout.setLoadingMore(false);
                                        } else {
                                            // An empty page means nothing lies past this offset;
                                            // the offset is rolled back so that a later pull asks
                                            // for the same page again.
                                            if (list == null || list.size() == 0) {
                                                skipCount = skipCount - 20;
                                                mSwipeToLoadLayout.setLoadingMore(false);
                                            } else {
                                                for (AVObject object : list) {
                                                    String content = object.getAVObject("target").getString("content")
                                                            .replaceAll("&nbsp;", " ");
                                                    // Previews are appended in the same order as the
                                                    // articles added next, keeping the two lists
                                                    // aligned.
                                                    descData.add(HtmlUtils.htmlRemoveTag(content));
                                                }
                                                listData.addAll(list);
                                                // An adapter exists only after a successful refresh;
                                                // without one the appended rows stay in the lists
                                                // but are not drawn.
                                                if (mAdapter != null) {
                                                    mAdapter.notifyDataSetChanged();
                                                }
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
        // Called by the swipe layout when the user pulls up at the end of the list.
        loadMoreFromCloud();
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh reruns the full chain from offset 0.
        getDataFromCloud();
    }


}
