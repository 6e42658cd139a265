/*
 * RecyclerView that asks its listener for more data when a scroll state change finds the last item
 * fully in view. A canLoadmore flag makes each trigger fire once: it is cleared when the listener
 * is called and set again by onLoadFinish, or set either way by enableLoadMore.
 */
package com.dratara.pracg.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class BottomSheetRecyclerView extends RecyclerView {

    private OnLoadListener mOnLoadListener;
    private boolean canLoadmore = true;

    public BottomSheetRecyclerView(Context context) {
        super(context);
        init();
    }

    public BottomSheetRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomSheetRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
        // The check runs on scroll state changes, not on each scrolled pixel, so reaching the end
        // fires when a drag starts or the scroll settles.
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isReadyForPullUp(recyclerView) && canLoadmore) {
                    canLoadmore = false;
                    mOnLoadListener.onPullUpToLoad();
                }
            }
        });
    }

    private void init() {

    }

    /**
     * 是否可以加载更多
     *
     * @param canLoadmore
     */
    public void enableLoadMore(boolean canLoadmore) {
        this.canLoadmore = canLoadmore;
    }

    /**
     * 加载结束
     */
    public void onLoadFinish() {
        canLoadmore = true;
    }

    /**
     * 是否触发加载
     *
     * @param recyclerView
     * @return
     */
    private boolean isReadyForPullUp(RecyclerView recyclerView) {
        Adapter adapter = recyclerView.getAdapter();

        if (null == adapter || adapter.getItemCount() == 0) {
            return false;
        }
        // 最后边的View
        int lastVisiblePosition = recyclerView.getChildCount();
        if (lastVisiblePosition > 0) {
            View lastVisibleChild = recyclerView.getChildAt(lastVisiblePosition - 1);
            if (lastVisibleChild != null) {
                int adapterPosition = recyclerView.getChildAdapterPosition(lastVisibleChild);
                if (adapterPosition >= adapter.getItemCount() - 1) {
                    return lastVisibleChild.getBottom() <= recyclerView.getHeight();
                }
            }
        }
        return false;
    }

    public interface OnLoadListener {
        void onPullUpToLoad();
    }
}
