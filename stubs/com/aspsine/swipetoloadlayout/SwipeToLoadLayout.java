// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout): wraps its child R.id.swipe_target; pulling the
// target down at its top refreshes, pulling it up at its end loads more. The target follows the finger and stays
// offset until setRefreshing(false) / setLoadingMore(false).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int triggerOffset;
    private View target;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private float downY;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerOffset = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        target = findViewById(getResources().getIdentifier("swipe_target", "id", getContext().getPackageName()));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Passing true here only sets the flag, so the target does not move and no listener is called;
     * the library's setRefreshing(true) instead shows its refresh header in the refreshing
     * position.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            settle(0);
        }
    }

    /**
     * Passing true only sets the flag and leaves the target where it is, whereas the library's
     * setLoadingMore(true) shows its load-more footer.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (!loadingMore) {
            settle(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                if (dragging) {
                    float dy = (ev.getY() - downY) * DRAG_RATE;
                    target.setTranslationY(dy > 0 ? (canRefresh() ? dy : 0) : (canLoadMore() ? dy : 0));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        dragging = dragging || !refreshing && !loadingMore
                && (dy > touchSlop && canRefresh() || dy < -touchSlop && canLoadMore());
    }

    private void release(boolean up) {
        float offset = target.getTranslationY();
        if (up && offset >= triggerOffset) {
            refreshing = true;
            settle(triggerOffset);
            refreshListener.onRefresh();
        } else if (up && offset <= -triggerOffset) {
            loadingMore = true;
            settle(-triggerOffset);
            loadMoreListener.onLoadMore();
        } else {
            settle(0);
        }
    }

    private boolean canRefresh() {
        return refreshEnabled && refreshListener != null && !target.canScrollVertically(-1);
    }

    private boolean canLoadMore() {
        return loadMoreListener != null && !target.canScrollVertically(1);
    }

    private void settle(int offset) {
        target.animate().translationY(offset).setDuration(200).start();
    }
}
