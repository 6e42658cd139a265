/*
 * Shows WikiBook records in a pull-to-refresh list, 20 at a time, with an optional descending
 * sort. A pull-down resets page to 0 and getData replaces the adapter's data. A pull-up increments
 * page and loadMore appends the next slice, rolling page back if that query fails. Tapping
 * mRlOrder slides the ll_order panel in or out, and canClick blocks further taps until the running
 * animation reaches its end value. Picking a sort option stores order_condition, which both
 * queries read, and then closes the panel.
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
import com.dratara.pracg.adapter.ComicListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.ExpandIconView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.Arrays;
import java.util.List;

/**
 * 漫画列表，数据取自Wiki图书
 */
public class CaricatureFragment extends LazyFragment  {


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
     * Created in initView and filled only from the query callbacks: setData after a refresh,
     * setMore after a load-more.
     */
    private ComicListAdapter mAdapter;
    /**
     * Used both as the limit sent with each query and as the test for more data: a result with
     * fewer rows than count is treated as the last page.
     */
    private int count = 20;//默认一次20条记录
    /**
     * Zero-based page index; loadMore skips count * page rows, so page must be incremented before
     * loadMore runs and decremented again when it fails.
     */
    private int page = 0;//加载第几页
    /**
     * Field name passed to orderByDescending; the empty string set by tv_default adds no explicit
     * order to the query.
     */
    private String order_condition = "";//排序条件
    /**
     * Guards mRlOrder taps while the order panel animates; it is set false at each show or hide
     * and set true again only from the animators' update listeners.
     */
    private boolean canClick = true;

    @Override
    public void onResume() {
        super.onResume();
        // onPause passes the same "book-fragment" label to onFragmentEnd, so the start and end
        // calls pair up.
        AVAnalytics.onFragmentStart("book-fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("book-fragment");
    }
    /**
     * Makes the panel visible first so the slide can be seen, then moves it from the
     * DpUtils.Dp2Px(97) offset above down to translationY 0 over 300 ms; switchState flips the
     * expand icon to match.
     */
    private void showOrderSelect(){
        mExpandIcon3.switchState();
        mLlOrder.setVisibility(View.VISIBLE);
        ObjectAnimator mAnimatorShowX=ObjectAnimator.ofFloat(mLlOrder,"translationY",-DpUtils.Dp2Px(mContext,97),0);
        mAnimatorShowX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat animators report Float values, so the cast holds; at 0, the panel's
                // resting position, taps are allowed again.
                if(((float) animation.getAnimatedValue()) ==0){
                    canClick = true;
                }
            }
        });
        mAnimatorShowX.setDuration(300);
        mAnimatorShowX.start();
    }

    /**
     * Clears canClick itself because onClick reaches this method without passing through the
     * mRlOrder guard.
     */
    private void hideOrderSelect(){
        canClick = false;
        mExpandIcon3.switchState();
        // Puts the chosen field name on the sort label, e.g. "mark" after tv_rate, or the fixed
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
                // The panel goes GONE only on the frame that lands on the full negative offset, so
                // it stays visible during the slide and mRlOrder's visibility check keeps reading
                // VISIBLE until then.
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
     * Each option stores its sort field, requests a refresh, scrolls the list to the top and
     * closes the panel; the next query reads the new order_condition.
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
    /**
     * 获取Wiki图书的数据
     */
    private void getData() {
        // No skip is set, so a refresh always fetches the first count rows whatever value page
        // had.
        AVQuery<AVObject> avQuery = new AVQuery<>("WikiBook");
        avQuery.limit(count);
        if(!T.e(order_condition)){
            avQuery.orderByDescending(order_condition);
        }
        // Limits the returned fields to these keys; loadMore asks for the same list, so refreshed
        // and appended rows carry the same fields.
        avQuery.selectKeys(Arrays.asList("face", "author","names", "body", "bookage", "type", "name"));
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // onPullDownRefreshComplete runs on success and failure alike, so the refresh
                // indicator stops either way; on failure the old data stays.
                if (e == null) {
                    mAdapter.setData(list);
                    // E.g. 20 rows back keeps pull-up loading on; 7 rows turns it off, because a
                    // short first page means nothing follows.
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
        AVQuery<AVObject> avQuery = new AVQuery<>("WikiBook");
        // With count 20, the first pull-up has page 1 and skips 20 rows, the second skips 40; the
        // sort must match getData's or pages would overlap.
        avQuery.skip(count * page);
        avQuery.limit(count);
        if(!T.e(order_condition)) {
            avQuery.orderByDescending(order_condition);
        }
        avQuery.selectKeys(Arrays.asList("face", "author","names", "body", "bookage", "type", "name"));
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setMore(list);
                    // A short page, e.g. 13 rows, ends loading; a full page of 20 leaves pull-up
                    // enabled even when no rows remain.
                    if (list.size() < count) mPtrrecyclerview.setPullLoadEnabled(false);
                } else {
                    // Undoes the increment from onPullUpToLoad so the next pull-up requests the
                    // same offset again.
                    page--;
                }
                mPtrrecyclerview.onPullUpLoadComplete();

            }
        });
    }
    @Override
    protected void initView() {
        // Binding must happen first, because every line below uses a bound field.
        ButterKnife.bind(this, getContentView());
        StatusbarUtils.from(mContext).setLightStatusBar(true).process();

        mAdapter = new ComicListAdapter(mContext);
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);
        // Enabled up front; getData then sets it from the size of the first result.
        mPtrrecyclerview.setPullLoadEnabled(true);
        mPtrrecyclerview.getRefreshableView().setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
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
        // Toggles by current visibility: GONE means closed, so show; otherwise hide. Taps arriving
        // while canClick is false are dropped.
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
        return R.layout.anim_list_fragment;
    }


    @Override
    protected void lazyLoad() {
        // The first load goes through the same refresh call a sort change uses, with 200L instead
        // of 300L.
        mPtrrecyclerview.doPullRefreshing(true, 200L);
    }
}
