/*
 * Shows a pull-to-refresh list of WikiFigure records loaded from LeanCloud in pages of 20, with a
 * panel that slides down to pick the sort field. A pull-down runs getDataFromCloud, which replaces
 * the rows; lazyLoad and each sort option also start a pull-down. A pull-up runs
 * loadMoreFromCloud, which appends the page at skipCount. listData and descData stay index-aligned
 * and are handed to the adapter. canClick is cleared when a panel animation starts and set back on
 * its last frame, so the panel cannot be toggled mid-slide.
 */
package com.dratara.pracg.fragment.MainFragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.RealityListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.ExpandIconView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RealityFragment extends LazyFragment {

    @BindView(R.id.rl_order)
    RelativeLayout rlOrder;
    @BindView(R.id.rl_tag_select)
    RelativeLayout rlTagSelect;

    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView ptrrecyclerview;

    @BindView(R.id.tv_default)
    TextView mTvDefault;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_rate)
    TextView mTvRate;
    @BindView(R.id.ll_order)
    LinearLayout mLlOrder;

    @BindView(R.id.tv_sort)
    TextView tv_sort;
    @BindView(R.id.expand_icon3)
    ExpandIconView mExpandIcon3;
    /**
     * The RecyclerView inside ptrrecyclerview, kept after initView gives it a vertical layout
     * manager and the adapter.
     */
    private RecyclerView refreshableView;

    /**
     * Rows shown by the list; descData holds, at the same index, that row's description after
     * HtmlUtils.htmlRemoveTag, so both lists are cleared and appended together.
     */
    private List<AVObject> listData;
    private List<String> descData;

    /**
     * Offset of the last page requested: 0 after a refresh, raised by 20 before each load-more and
     * lowered by 20 again when that page comes back null or empty; a refresh followed by two
     * successful load-mores leaves 40.
     */
    private int skipCount;

    private RealityListAdapter adapter;
    /**
     * Field the queries sort by, descending; when empty no ordering is added. It is also the text
     * put on tv_sort when the panel hides.
     */
    private String order_condition = "";

    /**
     * False while the order panel slides; the rlOrder listener ignores taps until an animation's
     * last frame sets it true again.
     */
    private boolean canClick = true;


    @Override
    public void onResume() {
        super.onResume();

        // Paired with onFragmentEnd in onPause under the same name, so each visible stretch is
        // recorded as one span.
        AVAnalytics.onFragmentStart("realFigure-fragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        AVAnalytics.onFragmentEnd("realFigure-fragment");
    }


    /**
     * Makes the panel visible and slides it from the negative offset DpUtils.Dp2Px gives for 97
     * down to 0 over 300 ms; the rlOrder listener has already cleared canClick.
     */
    private void showOrderSelect() {
        mExpandIcon3.switchState();
        mLlOrder.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLlOrder, "translationY", -DpUtils.Dp2Px(mContext, 97), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                // With a float animator the last frame yields exactly the end value 0, so clicks
                // are re-enabled only once the slide has finished.
                if (val == 0) {
                    canClick = true;
                }
            }
        });

        animator.setDuration(300);
        animator.start();

    }


    /**
     * Clears canClick, flips the arrow icon, labels tv_sort with the chosen field or the default
     * label, then slides the panel back up by the same offset showOrderSelect started from.
     */
    private void hideOrderSelect() {
        canClick = false;
        mExpandIcon3.switchState();
        if (!T.e(order_condition)) {
            tv_sort.setText(order_condition);
        } else {
            tv_sort.setText("排序");
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLlOrder, "translationY", 0, -DpUtils.Dp2Px(mContext, 97));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                // Only the last frame reaches the end offset; setting the panel GONE there is what
                // makes the next rlOrder tap choose showOrderSelect.
                if (val==-DpUtils.Dp2Px(mContext, 97)) {
                    canClick = true;
                    mLlOrder.setVisibility(View.GONE);
                }

            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Each option stores its sort field before the refresh is triggered, so the reload query uses
     * the new order. hideOrderSelect clears canClick; the hide animation sets it true when done.
     */
    @OnClick({R.id.tv_default, R.id.tv_time, R.id.tv_rate})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                order_condition = "updatedAt";
                // Starts the pull-down refresh, which reaches getDataFromCloud through the
                // listener set in initView.
                ptrrecyclerview.doPullRefreshing(true, 300);
                // Jumping to the top shows the reordered list from its first row.
                ptrrecyclerview.getRefreshableView().smoothScrollToPosition(0);
                hideOrderSelect();
                break;
            case R.id.tv_rate:
                order_condition = "mark";
                ptrrecyclerview.doPullRefreshing(true, 300);
                ptrrecyclerview.getRefreshableView().smoothScrollToPosition(0);
                hideOrderSelect();
                break;
            case R.id.tv_default:
                order_condition = "";
                ptrrecyclerview.doPullRefreshing(true, 300);
                ptrrecyclerview.getRefreshableView().smoothScrollToPosition(0);
                hideOrderSelect();
                break;
            default:
                break;
        }
    }


    /**
     * Reloads the first page of 20 WikiFigure rows, each with its body reference included, ordered
     * by order_condition when set. A null list leaves the shown rows as they were. Any other
     * result, an empty one included, replaces both lists. Either way the refresh indicator is
     * completed.
     */
    private void getDataFromCloud() {
        // a refresh starts paging from the first page again
        skipCount = 0;
        AVQuery<AVObject> query = new AVQuery<>("WikiFigure");
        query.limit(20);
        query.include("body");
        if (!T.e(order_condition)) {
            query.orderByDescending(order_condition);
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list == null) {
                    T.s("网络错误");
                    ptrrecyclerview.onPullDownRefreshComplete();
                } else {
                    // Both lists are refilled in place, being the same objects given to the
                    // adapter in initView.
                    listData.clear();//清除老数据
                    descData.clear();
                    listData.addAll(list);//获取从cloud的新数据
                    // One entry per row, added in row order, keeps descData index-aligned with
                    // listData.
                    for (AVObject avObject : list) {
                        String description = avObject.getString("description");
                        String desc = HtmlUtils.htmlRemoveTag(description);
                        descData.add(desc);
                    }
                    adapter.notifyDataSetChanged();
                    ptrrecyclerview.onPullDownRefreshComplete();
                }

            }
        });

    }

    /**
     * Appends the next page of 20 after the rows already loaded. A null or empty result shows a
     * toast and moves the offset back to the last page loaded.
     */
    private void loadMoreFromCloud() {
        // Raised before the query so skip points past the rows already shown; after a 20-row
        // refresh this asks for rows 21 to 40.
        skipCount += 20;
        AVQuery<AVObject> query = new AVQuery<>("WikiFigure");
        query.limit(20);
        query.skip(skipCount);
        if (!T.e(order_condition)) {
            query.orderByDescending(order_condition);
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list == null || list.size() == 0) {
                    // Undone so that a retry asks for the same page again instead of skipping one.
                    skipCount -= 20;
                    T.s(list == null ? "网络异常" : "没有更多数据了");
                    ptrrecyclerview.onPullUpLoadComplete();
                } else {
                    listData.addAll(list);
                    for (AVObject avObject : list) {
                        String description = avObject.getString("description");
                        String desc = HtmlUtils.htmlRemoveTag(description);
                        descData.add(desc);
                    }
                    adapter.notifyDataSetChanged();
                    ptrrecyclerview.onPullUpLoadComplete();
                }

            }
        });

    }

    /**
     * Binds the views first, then creates the two lists and gives them to the adapter before any
     * load can run; the refresh listener routes pull-down to getDataFromCloud and pull-up to
     * loadMoreFromCloud.
     */
    @Override
    protected void initView() {
        ButterKnife.bind(this, getContentView());

        listData = new ArrayList<>();
        descData = new ArrayList<>();


        refreshableView = ptrrecyclerview.getRefreshableView();
        // Turns on pull-up loading, which reaches loadMoreFromCloud through the listener below.
        ptrrecyclerview.setPullLoadEnabled(true);
        adapter = new RealityListAdapter(mContext,listData,descData);
        refreshableView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        refreshableView.setAdapter(adapter);

        ptrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                getDataFromCloud();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {

                loadMoreFromCloud();
            }
        });

        rlOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Taps during a slide are dropped; otherwise the flag is cleared for the coming
              // animation and the panel's visibility picks show or hide.
              if (canClick) {
                  canClick = false;
                  if (mLlOrder.getVisibility() == View.GONE) {
                      showOrderSelect();
                  } else {
                      hideOrderSelect();
                  }
              }
            }
        });


    }

    @Override
    protected int setContentView() {
        return R.layout.anim_list_fragment;
    }

    @Override
    protected void lazyLoad() {
        // Starts the pull-down refresh from code, so the first load takes the same
        // getDataFromCloud path as a user pull.
        ptrrecyclerview.doPullRefreshing(true, 200);
    }
}
