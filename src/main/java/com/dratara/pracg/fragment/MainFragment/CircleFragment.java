/*
 * Shows a pull-to-refresh list of circle articles fetched with AVQuery, under a header with a
 * fixed banner and four hot circle groups. initView must run first. It inflates the header,
 * creates the paired dataList and descData lists the adapter reads, and connects pull-down to
 * getDataFromCloud and pull-up to loadMoreFromCloud. A refresh replaces the list with the first 20
 * articles and refills the header, while each load-more appends the next 20, using count as the
 * skip offset. Clicks on the header, the hot groups and the rows open the matching activities, and
 * a CollectEvent from EventBus redraws the list.
 */
package com.dratara.pracg.fragment.MainFragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.dratara.pracg.Entity.event.CollectEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.CircleDetailsActivity;
import com.dratara.pracg.activity.MoreCircleActivity;
import com.dratara.pracg.activity.TopicEditActivity;
import com.dratara.pracg.adapter.CircleListViewAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.GlideRoundTransform;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CircleFragment extends LazyFragment implements View.OnClickListener {

    private View view;
    private View headerView;
    private PullToRefreshListView ptrCircleListView;
    private LinearLayout llCircleSendTopic;
    private TextView tvHotCircleMore;
    /**
     * Articles shown by mAdapter. descData holds one plain-text preview per article at the same
     * index, so both lists are always filled and cleared together.
     */
    private List<AVObject> dataList;
    private ImageView ivCircleHeader01, ivHotCircle01, ivHotCircle02, ivHotCircle03, ivHotCircle04;
    private TextView tvHotCircleDesc01, tvHotCircleDesc02, tvHotCircleDesc03, tvHotCircleDesc04;
    private CircleListViewAdapter mAdapter;
    private ListView listView;
    /**
     * Skip offset of the last page requested: 0 after a refresh, raised by 20 before each
     * load-more query, and lowered again if that query fails.
     */
    private int count;
    private List<String> descData;
    /**
     * Appended to each hot group's banner URL before Glide loads it.
     */
    private String suffix = "?imageView/1/w/168/h/87/q/50/format/png";

    /**
     * Fetches the next page of 20 articles. Example: after a refresh count is 0, the first pull-up
     * sets it to 20 and skips 20 rows, and the second skips 40; if the second fails, count drops
     * back to 20 so a retry asks for the same page.
     */
    private void loadMoreFromCloud() {
        count += 20;
        final AVQuery<AVObject> listViewData = new AVQuery<>("CircleArticle");
        listViewData.whereEqualTo("status", "正常");
        listViewData.limit(20);
        listViewData.skip(count);
        listViewData.include("author");
        // Pinned first, then higher hot_value, then newest; the skip offset only continues the
        // list correctly because this order matches getDataFromCloud.
        listViewData.addDescendingOrder("istop");
        listViewData.addDescendingOrder("hot_value");
        listViewData.addDescendingOrder("createdAt");
        listViewData.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("网络错误");
                    // Undoes the offset bump so the failed page is requested again next time; the
                    // pull-up state is ended on both paths so the list does not stay loading.
                    count -= 20;
                    ptrCircleListView.onPullUpLoadComplete();
                } else {
                    dataList.addAll(list);
                    // Builds one preview per article so that descData stays index-aligned with
                    // dataList. Markup is stripped and &nbsp; becomes a space. Text over 40
                    // characters keeps its first 39, so a 55-character text gives 39 characters
                    // and a 40-character text is kept whole.
                    for (final AVObject obj : list) {
                        String content = obj.getString("content");
                        content = HtmlUtils.htmlRemoveTag(content).replaceAll("&nbsp;", " ");
                        if (content.length() > 40) {
                            descData.add(content.substring(0, 39));
                        } else {
                            descData.add(content);
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                    ptrCircleListView.onPullUpLoadComplete();
                }
            }
        });
    }

    /**
     * Reloads the first page of articles and, in a separate query, the header's hot groups; the
     * two callbacks are independent and may finish in either order.
     */
    private void getDataFromCloud() {
        // Resetting count here makes the next load-more skip exactly the 20 rows this page
        // returns.
        count = 0;
        final AVQuery<AVObject> listViewData = new AVQuery<>("CircleArticle");
        listViewData.whereEqualTo("status", "正常");
        listViewData.limit(20);
        listViewData.include("author");
        listViewData.addDescendingOrder("istop");
        listViewData.addDescendingOrder("hot_value");
        listViewData.addDescendingOrder("createdAt");
        listViewData.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("获取数据失败");
                    ptrCircleListView.onPullDownRefreshComplete();
                } else {
                    // Both lists are cleared only on success, so a failed refresh keeps the
                    // articles already shown.
                    dataList.clear();
                    dataList.addAll(list);
                    descData.clear();
                    for (final AVObject obj : list) {
                        String content = obj.getString("content");
                        content = HtmlUtils.htmlRemoveTag(content).replaceAll("&nbsp;", " ");
                        if (content.length() > 40) {
                            descData.add(content.substring(0, 39));
                        } else {
                            descData.add(content);
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                    ptrCircleListView.onPullDownRefreshComplete();
                }
            }
        });
        // The four approved groups with the highest hot_value fill the fixed header slots.
        AVQuery<AVObject> headerData = new AVQuery<>("CircleGroup");
        headerData.limit(4);
        headerData.orderByDescending("hot_value");
        headerData.whereEqualTo("verify", "审核通过");
        headerData.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("获取数据失败");
                } else {
                    // The header is filled only when at least four groups come back; with fewer,
                    // every slot keeps whatever it showed before.
                    if (list != null && list.size() >= 4) {
                        tvHotCircleDesc01.setText(list.get(0).getString("name"));
                        Glide.with(mContext)
                                .load(list.get(0).getString("banner") + suffix)
                                .transform(new FitCenter(getContext()), new GlideRoundTransform(getContext(), 10))
                                .placeholder(R.drawable.placeholder_banner)
                                .into(ivHotCircle01);
                        // Each slot's click handler is replaced on every successful refresh and
                        // bound to that slot's group in the new result list.
                        openCircleDetail(list, 0, ivHotCircle01);

                        tvHotCircleDesc02.setText(list.get(1).getString("name"));
                        Glide.with(mContext)
                                .load(list.get(1).getString("banner") + suffix)
                                .transform(new FitCenter(getContext()), new GlideRoundTransform(getContext(), 10))
                                .placeholder(R.drawable.placeholder_banner)
                                .into(ivHotCircle02);
                        openCircleDetail(list, 1, ivHotCircle02);

                        tvHotCircleDesc03.setText(list.get(2).getString("name"));
                        Glide.with(mContext)
                                .load(list.get(2).getString("banner") + suffix)
                                .transform(new FitCenter(getContext()), new GlideRoundTransform(getContext(), 10))
                                .placeholder(R.drawable.placeholder_banner)
                                .into(ivHotCircle03);
                        openCircleDetail(list, 2, ivHotCircle03);

                        tvHotCircleDesc04.setText(list.get(3).getString("name"));
                        Glide.with(mContext)
                                .load(list.get(3).getString("banner") + suffix)
                                .transform(new FitCenter(getContext()), new GlideRoundTransform(getContext(), 10))
                                .placeholder(R.drawable.placeholder_banner)
                                .into(ivHotCircle04);
                        openCircleDetail(list, 3, ivHotCircle04);

                    }
                }
            }
        });
    }

    /**
     * The listener captures list and i, so a click opens the detail screen for the group at index
     * i of the list from the last header fill, passing its objectId as the objID extra.
     */
    private void openCircleDetail(final List<AVObject> list, final int i, ImageView ivHotCircle) {
        ivHotCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CircleDetailsActivity.class);
                intent.putExtra("objID", list.get(i).getObjectId());
                startActivity(intent);
            }
        });
    }

    /**
     * All three views route to onClick below, which chooses the action by view id.
     */
    private void setAllListener() {
        llCircleSendTopic.setOnClickListener(this);
        tvHotCircleMore.setOnClickListener(this);
        ivCircleHeader01.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy, so CollectEvent delivery spans the
        // fragment's whole life, not only the time it is visible.
        EventBus.getDefault().register(this);
        // The header is inflated without a parent and then added to the ListView, so it scrolls
        // with the rows and takes position 0.
        headerView = View.inflate(mContext, R.layout.circle_listview_header, null);
        dataList = new ArrayList<>();
        descData = new ArrayList<>();
        ptrCircleListView = (PullToRefreshListView) findViewById(R.id.ptr_circle_list_view);
        llCircleSendTopic = (LinearLayout) findViewById(R.id.ll_circle_send_topic);

        ivCircleHeader01 = (ImageView) headerView.findViewById(R.id.iv_circle_header_01);
        tvHotCircleMore = (TextView) headerView.findViewById(R.id.tv_hot_circle_more);
        ivHotCircle01 = (ImageView) headerView.findViewById(R.id.iv_hot_circle_01);
        tvHotCircleDesc01 = (TextView) headerView.findViewById(R.id.tv_hot_circle_desc01);
        ivHotCircle02 = (ImageView) headerView.findViewById(R.id.iv_hot_circle_02);
        tvHotCircleDesc02 = (TextView) headerView.findViewById(R.id.tv_hot_circle_desc02);
        ivHotCircle03 = (ImageView) headerView.findViewById(R.id.iv_hot_circle_03);
        tvHotCircleDesc03 = (TextView) headerView.findViewById(R.id.tv_hot_circle_desc03);
        ivHotCircle04 = (ImageView) headerView.findViewById(R.id.iv_hot_circle_04);
        tvHotCircleDesc04 = (TextView) headerView.findViewById(R.id.tv_hot_circle_desc04);

        listView = ptrCircleListView.getRefreshableView();
        // The adapter receives both lists here; the fetch callbacks change these same list objects
        // in place and then only call notifyDataSetChanged.
        mAdapter = new CircleListViewAdapter(mContext, dataList, descData);

        listView.addHeaderView(headerView);
        listView.setAdapter(mAdapter);
        listView.setVerticalScrollBarEnabled(false);
        // A fully transparent divider with a 6 dp height turns the divider into plain spacing
        // between rows.
        Drawable divider = new ColorDrawable(0x00000000);
        listView.setDivider(divider);
        listView.setDividerHeight(DpUtils.Dp2Px(mContext, 6));
        // Enables pull-up loading, which reaches loadMoreFromCloud through the refresh listener
        // set below.
        ptrCircleListView.setPullLoadEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so only article rows open the article screen; the
                // item at that position is cast to String and sent as the objId extra.
                if (position != 0) {
                    String objId = (String) listView.getItemAtPosition(position);
                    Intent intent = new Intent(mContext, CircleArticleActivity2017.class);
                    intent.putExtra("objId", objId);
                    startActivity(intent);
                }
            }
        });

        ptrCircleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataFromCloud();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
                loadMoreFromCloud();
            }
        });

        setAllListener();
    }

    @Override
    protected int setContentView() {
        return R.layout.circle_fragment;
    }

    /**
     * Uses ptrCircleListView, which only initView assigns, so it depends on initView having run
     * first.
     */
    @Override
    protected void lazyLoad() {
        ptrCircleListView.doPullRefreshing(true, 200);
    }

    /**
     * Reports this fragment to AVAnalytics as started; onPause reports the same name as ended.
     */
    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("circle-fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("circle-fragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_circle_send_topic:
                startActivity(new Intent(mContext, TopicEditActivity.class));
                break;
            case R.id.tv_hot_circle_more:
                startActivity(new Intent(mContext, MoreCircleActivity.class));
                break;
            // The fixed header banner always opens the same group, given by its hard-coded object
            // id.
            case R.id.iv_circle_header_01:
                CircleDetailsActivity.start(mContext, "5865f6d28d6d810063c64ef1");
                break;
            default:
        }
    }

    /**
     * Any CollectEvent only redraws the rows from the current lists; no data is fetched again.
     */
    @Subscribe
    public void onEventMainThread(CollectEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unregisters from EventBus to match the registration made in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
