/*
 * Holds the content view, a header label laid out just above the top edge and a footer label just
 * below the bottom edge. It shows the labels by scrolling this container itself, where a negative
 * scrollY reveals the header. A vertical drag past the touch slop is taken over only while the
 * content cannot scroll further that way, and the container follows it at half speed. On release
 * it either settles at the label's height and starts a refresh or load, or springs back to 0.
 * mRefreshing and mLoading block new pulls until the matching complete method clears them and
 * scrolls back.
 */
package com.dratara.pracg.views.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：头部在内容之上，尾部在内容之下，拖动时滚动本容器把它们露出来。
 * 内容到顶时下拉超过头部高度松手即刷新，到底时上拉超过尾部高度松手即加载，直到调用对应的 Complete。
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Called from touch handling or a posted Runnable. The receiver must later call
     * onPullDownRefreshComplete or onPullUpLoadComplete, otherwise no further pull can start.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToLoad(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger movement is divided by this, so a 200px drag scrolls the container 100px.
     */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private OnRefreshListener<T> mListener;
    private boolean mPullRefreshEnabled = true;
    /**
     * Off by default, which is why the constructor hides the footer.
     */
    private boolean mPullLoadEnabled = false;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Set once a drag passes the slop test and cleared on each down and on release; while it is
     * set, onInterceptTouchEvent keeps returning true.
     */
    private boolean mDragging;
    /**
     * Reset to the finger position when dragging starts, so later offsets count from that point
     * rather than from the original down.
     */
    private float mDownY;
    /**
     * Only one scroll animation is kept; scrollSmoothly cancels the previous one before starting
     * another.
     */
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Runs from this constructor, before a subclass's own constructor body, so
        // createRefreshableView must not depend on subclass fields.
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeader = createLabel(context, "下拉刷新");
        mFooter = createLabel(context, "加载更多");
        mFooter.setVisibility(GONE);
    }

    protected abstract T createRefreshableView(Context context);

    private TextView createLabel(Context context, String text) {
        TextView label = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        label.setPadding(0, pad, 0, pad);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xff999999);
        label.setText(text);
        // The labels are ordinary children of this FrameLayout; onLayout then places them outside
        // its bounds.
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
        mFooter.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * 延时 delay 毫秒后开始下拉刷新，与手动下拉一样回调 onPullDownToRefresh；showHeader 为 true 时露出头部。
     */
    public void doPullRefreshing(final boolean showHeader, long delay) {
        // The state check runs when the delay ends, so if a refresh or load has started by then,
        // this call does nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshing || mLoading) return;
                if (showHeader) scrollSmoothly(-mHeader.getHeight());
                // Unlike a manual pull, this does not check mPullRefreshEnabled or whether the
                // content is at its top.
                startRefreshing();
            }
        }, delay);
    }

    public void onPullDownRefreshComplete() {
        // Does nothing unless a refresh is running, so a repeated call does not scroll again.
        if (!mRefreshing) return;
        mRefreshing = false;
        mHeader.setText("下拉刷新");
        scrollSmoothly(0);
    }

    public void onPullUpLoadComplete() {
        if (!mLoading) return;
        mLoading = false;
        mFooter.setText("加载更多");
        scrollSmoothly(0);
    }

    private void startRefreshing() {
        mRefreshing = true;
        mHeader.setText("正在刷新");
        if (mListener != null) mListener.onPullDownToRefresh(this);
    }

    private void startLoading() {
        mLoading = true;
        mFooter.setText("正在加载");
        if (mListener != null) mListener.onPullUpToLoad(this);
    }

    private boolean canPullDown() {
        // canScrollVertically(-1) is false when the content is already at its top.
        return mPullRefreshEnabled && !mRefreshing && !mLoading && !mRefreshableView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        // canScrollVertically(1) is false when the content is already at its bottom.
        return mPullLoadEnabled && !mRefreshing && !mLoading && !mRefreshableView.canScrollVertically(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        mRefreshableView.layout(0, 0, width, height);
        mHeader.layout(0, -mHeader.getMeasuredHeight(), width, 0);
        mFooter.layout(0, height, width, height + mFooter.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Each new gesture starts out not dragging, so the content gets the touch unless
                // the move test below passes.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // A pull down needs dy above the slop with the content at its top, and a pull up
                // needs dy below minus the slop at its bottom. Example: with a slop of 16, dy = 20
                // at the top starts a pull.
                if ((dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp())) {
                    mDragging = true;
                    mDownY = ev.getY();
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the content, which receives
        // ACTION_CANCEL.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming ACTION_DOWN means this view keeps getting the gesture when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Same slop test as in onInterceptTouchEvent, for gestures that reach here without
                // being intercepted.
                if (!mDragging) {
                    float dy = ev.getY() - mDownY;
                    if ((dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp())) {
                        mDragging = true;
                        mDownY = ev.getY();
                    }
                    return true;
                }
                // Measured from where dragging started and halved: moving 120px down gives 60,
                // which scrolls to -60.
                int offset = (int) ((ev.getY() - mDownY) / FRICTION);
                // The pull conditions are checked again on every move, so if the drag reverses
                // past its start, or a refresh or load begins, the container goes back to 0.
                if (offset > 0 && canPullDown()) {
                    scrollTo(0, -offset);
                    // The release text appears once the offset passes the header height, the same
                    // threshold checked on ACTION_UP.
                    mHeader.setText(offset > mHeader.getHeight() ? "释放刷新" : "下拉刷新");
                } else if (offset < 0 && canPullUp()) {
                    scrollTo(0, -offset);
                    mFooter.setText(-offset > mFooter.getHeight() ? "释放加载" : "加载更多");
                } else {
                    scrollTo(0, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch that never became a drag is left unhandled.
                if (!mDragging) return false;
                mDragging = false;
                int scrollY = getScrollY();
                // With a 60px header, scrollY -80 settles at -60 and starts refreshing, while -40
                // springs back to 0. The footer side works the same with positive values.
                if (scrollY < -mHeader.getHeight()) {
                    scrollSmoothly(-mHeader.getHeight());
                    startRefreshing();
                } else if (scrollY > mFooter.getHeight()) {
                    scrollSmoothly(mFooter.getHeight());
                    startLoading();
                } else {
                    scrollSmoothly(0);
                }
                return true;
        }
        return false;
    }

    private void scrollSmoothly(int y) {
        if (mAnimator != null) mAnimator.cancel();
        // Animates for 200 ms from the current scrollY, whatever it is, to y, calling scrollTo on
        // each frame.
        mAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
