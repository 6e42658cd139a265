/*
 * Lists WikiAnime records in a pull-to-refresh RecyclerView, fetching 20 rows per query with an
 * optional descending sort. Pulling down sets page to 0 and getData replaces the adapter contents.
 * Pulling up increments page and loadMore appends the next slice, stepping page back when the
 * query fails. mRlOrder opens and closes the ll_order panel with a slide animation, and canClick
 * holds off taps until that animation ends. The three sort labels set order_condition, which both
 * queries read, and close the panel.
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
import com.dratara.pracg.adapter.AnimListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.ExpandIconView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.Arrays;
import java.util.List;

public class CartoonFragment extends LazyFragment  {

    @BindView(R.id.rl_order)
    RelativeLayout mRlOrder;
    @BindView(R.id.rl_tag_select)
    RelativeLayout mRlTagSelect;
    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView mPtrrecyclerview;
    @BindView(R.id.tv_default)
    TextView mTvDefault;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_sort)
    TextView tv_sort;
    @BindView(R.id.tv_rate)
    TextView mTvRate;
    @BindView(R.id.ll_order)
    LinearLayout mLlOrder;
    @BindView(R.id.ll_tagselect)
    LinearLayout ll_tagselect;
    @BindView(R.id.expand_icon3)
    ExpandIconView mExpandIcon3;


    /**
     * Built in initView; the query callbacks replace its rows through setData or extend them
     * through setMore.
     */
    private AnimListAdapter mAdapter;
    /**
     * Serves as the query limit and as the end-of-data test: fewer returned rows than count means
     * no further page.
     */
    private int count = 20;//默认一次20条记录
    /**
     * loadMore skips count * page rows, so this must be incremented before each load-more and
     * restored when one fails.
     */
    private int page = 0;//加载第几页
    /**
     * Passed to orderByDescending when set; tv_default resets it to the empty string, which leaves
     * the query unsorted.
     */
    private String order_condition = "";//排序条件
    /**
     * False while the order panel slides; only the animators' update listeners set it back to
     * true.
     */
    private boolean canClick = true;

    @Override
    public void onResume() {
        super.onResume();
        // The label must match the one onPause passes to onFragmentEnd so the two calls pair up.
        AVAnalytics.onFragmentStart("anim-fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("anim-fragment");
    }
    /**
     * The panel is made visible before it slides from the DpUtils.Dp2Px(97) offset above to
     * translationY 0 over 300 ms; switchState turns the expand icon along with it.
     */
    private void showOrderSelect(){
        mExpandIcon3.switchState();
        mLlOrder.setVisibility(View.VISIBLE);
        ObjectAnimator mAnimatorShowX=ObjectAnimator.ofFloat(mLlOrder,"translationY",-DpUtils.Dp2Px(mContext,97),0);
        mAnimatorShowX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast holds because ofFloat animators report Float values; reaching 0, the
                // panel's resting position, ends the lock on taps.
                if(((float) animation.getAnimatedValue()) ==0){
                    canClick = true;
                }
            }
        });
        mAnimatorShowX.setDuration(300);
        mAnimatorShowX.start();
    }

    /**
     * Sets canClick false here too because onClick calls this method directly, skipping the guard
     * on mRlOrder.
     */
    private void hideOrderSelect(){
        canClick = false;
        mExpandIcon3.switchState();
        // The label shows the stored field name, e.g. "updatedAt" after tv_time, or the fixed
        // default text in the other branch.
        if(!T.e(order_condition)){
            tv_sort.setText(order_condition);
        }else{
            tv_sort.setText("排序");
        }
        ObjectAnimator mAnimatorShowX=ObjectAnimator.ofFloat(mLlOrder,"translationY",0,-DpUtils.Dp2Px(mContext,97));
        mAnimatorShowX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the frame at the full negative offset hides the panel, so it stays VISIBLE
                // while sliding and the next mRlOrder tap is read correctly.
                if(((float) animation.getAnimatedValue()) ==-DpUtils.Dp2Px(mContext,97)){
                    canClick = true;
                    mLlOrder.setVisibility(View.GONE);
                }
            }
        });
        mAnimatorShowX.setDuration(300);
        mAnimatorShowX.start();
    }

    /**
     * 获取Wiki的数据
     */
    private void getData() {
        // Starts from the first row each time; no skip is applied, so page has no effect on a
        // refresh.
        AVQuery<AVObject> avQuery = new AVQuery<>("WikiAnime");
        avQuery.limit(count);
        if(!T.e(order_condition)){
            avQuery.orderByDescending(order_condition);
        }
        // Only these fields come back; loadMore requests the same keys so appended rows match the
        // refreshed ones.
        avQuery.selectKeys(Arrays.asList("face", "author","publish_time", "names", "body", "director"));
        // onPullDownRefreshComplete is called whether or not the query failed, so the indicator
        // never stays spinning; a failure keeps the current rows.
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setData(list);
                    // E.g. a full page of 20 keeps pull-up enabled; 5 rows disables it since the
                    // list is already complete.
                    mPtrrecyclerview.setPullLoadEnabled(list.size() >= count);
                }
                mPtrrecyclerview.onPullDownRefreshComplete();
            }
        });
    }
    /**
     * 加载更多数据
     */
    private void loadMore() {
        AVQuery<AVObject> avQuery = new AVQuery<>("WikiAnime");
        // With count 20, page 1 skips 20 rows and page 2 skips 40; the same order_condition as
        // getData keeps the slices from overlapping.
        avQuery.skip(count * page);
        avQuery.limit(count);
        if(!T.e(order_condition)) {
            avQuery.orderByDescending(order_condition);
        }
        avQuery.selectKeys(Arrays.asList("face", "author","publish_time", "names", "body", "director"));
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setMore(list);
                    // A page shorter than count, e.g. 12 rows, turns pull-up off; exactly 20
                    // leaves it on even when the table ends there.
                    if (list.size() < count) mPtrrecyclerview.setPullLoadEnabled(false);
                } else {
                    // Reverts the increment from onPullUpToLoad so a retry asks for the same
                    // offset.
                    page--;
                }
                mPtrrecyclerview.onPullUpLoadComplete();

            }
        });
    }
    /**
     * Every option saves its field, requests a refresh, returns the list to the top and closes the
     * panel; the next query picks up the new order_condition.
     */
    @OnClick({R.id.tv_default, R.id.tv_time, R.id.tv_rate})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_default:
                order_condition = "";
                mPtrrecyclerview.doPullRefreshing(true, 300L);
                mPtrrecyclerview.getRefreshableView().smoothScrollToPosition(0);
                hideOrderSelect();
                break;
            case R.id.tv_time:
                order_condition = "updatedAt";
                mPtrrecyclerview.doPullRefreshing(true, 300L);
                mPtrrecyclerview.getRefreshableView().smoothScrollToPosition(0);
                hideOrderSelect();
                break;
            case R.id.tv_rate:
                order_condition = "mark";
                mPtrrecyclerview.doPullRefreshing(true, 300L);
                mPtrrecyclerview.getRefreshableView().smoothScrollToPosition(0);
                hideOrderSelect();
                break;

        }
    }
    @Override
    protected void initView() {
        // Must come before everything below, since each later line reads a bound field.
        ButterKnife.bind(this, getContentView());
        StatusbarUtils.from(mContext).setLightStatusBar(true).process();

        mAdapter = new AnimListAdapter(mContext);
        // Turned on before any data arrives; the first getData result then decides whether it
        // stays on.
        mPtrrecyclerview.setPullLoadEnabled(true);
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);
        mPtrrecyclerview.getRefreshableView().setLayoutManager( new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 0;
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                page++;
                loadMore();
            }
        });
        // GONE means the panel is closed, so a tap opens it; any other state closes it. Taps while
        // canClick is false are ignored.
        mRlOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The same layout CaricatureFragment uses, so both fragments bind the same ids.
        return R.layout.anim_list_fragment;
    }


    @Override
    protected void lazyLoad() {
        // The initial load uses the same refresh call as a sort change, with 200L rather than
        // 300L.
        mPtrrecyclerview.doPullRefreshing(true, 200L);
    }

}
