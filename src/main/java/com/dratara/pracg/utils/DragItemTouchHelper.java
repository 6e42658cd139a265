/*
 * Configures RecyclerView drag-and-drop and swipe for an ItemTouchHelper and forwards results to
 * an OnItemTouchCallbackListener. Both gestures start disabled until setDragEnable and
 * setSwipeEnable turn them on; getMovementFlags picks allowed directions from the layout manager,
 * onMove and onSwiped pass adapter positions to the listener, and onSelectedChanged and clearView
 * raise and lower the elevation of PicSortActivity rows on API 21 and above.
 */
package com.dratara.pracg.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dratara.pracg.activity.gallery.PicSortActivity;

public class DragItemTouchHelper extends ItemTouchHelper.Callback {

    private Context mContext;

    private boolean isCanDrag = false;
    private boolean isCanSwipe = false;
    /**
     * Target elevation in pixels for a dragged row, computed once in the constructor from 10 via
     * Dp2Px.
     */
    private int translationZ;
    private OnItemTouchCallbackListener onItemTouchCallbackListener;


    public DragItemTouchHelper(Context context) {
        this.mContext = context;
        translationZ = dornevo.tagview.utils.DpUtils.Dp2Px(mContext,10f);
    }

    public void setOnItemTouchCallbackListener(OnItemTouchCallbackListener onItemTouchCallbackListener) {
        this.onItemTouchCallbackListener = onItemTouchCallbackListener;
    }

    public void setDragEnable(boolean canDrag) {
        isCanDrag = canDrag;
    }

    public void setSwipeEnable(boolean canSwipe) {
        isCanSwipe = canSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drag is off until setDragEnable(true), so long-presses start nothing by default.
        return isCanDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    /**
     * 当Item被拖拽或滑动的时候会调用这个方法，用于获取拖拽或滑动方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is a subclass of LinearLayoutManager, so this check must come first or
        // grids would get the linear rules.
        if (layoutManager instanceof GridLayoutManager) {
            // Grid items may be dragged in all four directions but never swiped.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int orientation = linearLayoutManager.getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Drag follows the scroll axis and swipe runs across it; for a vertical list drag
                // is up/down and swipe is left/right.
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = 0;
                swipeFlags = 0;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager, or none, gets 0, which allows neither drag nor swipe.
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        // Without a listener the move is refused, since ItemTouchHelper treats false as "item did
        // not move".
        boolean result = false;
        if (onItemTouchCallbackListener != null) {
            result = onItemTouchCallbackListener.onMove(srcViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        }
        return result;
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 拖拽开始时抬高被拖拽的item
        if (Build.VERSION.SDK_INT >= 21) {
            if (viewHolder instanceof PicSortActivity.VH) {
                PicSortActivity.VH holder = (PicSortActivity.VH) viewHolder;
                switch (actionState) {
                    case ItemTouchHelper.ACTION_STATE_IDLE://闲置状态
                        break;
                    case ItemTouchHelper.ACTION_STATE_DRAG:
                        T.l("translationZ");
                        // Animates elevation from 0 up to the computed translationZ over 100 ms
                        // when a drag begins.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.view, "translationZ", 0, translationZ);
                        animator.setDuration(100);
                        animator.start();
                        holder.view.setTranslationZ(12f);
                        break;
                    case ItemTouchHelper.ACTION_STATE_SWIPE:
                        break;
                }

            }
        }


        // Called on every state change, including the return to idle, not only when a drag starts.
        if (onItemTouchCallbackListener != null) {
            onItemTouchCallbackListener.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 当用户松开手或者滑动结束会调用这个方法，在这里恢复被拖动item的高度
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (viewHolder instanceof PicSortActivity.VH) {
                PicSortActivity.VH holder = (PicSortActivity.VH) viewHolder;
                // Animates elevation back from translationZ to 0 over 100 ms, mirroring the lift
                // in onSelectedChanged.
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.view, "translationZ",translationZ, 0);
                animator.setDuration(100);
                animator.start();
            }
        }
        if (onItemTouchCallbackListener != null) {
            onItemTouchCallbackListener.onItemClear();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (onItemTouchCallbackListener != null) {
            // The listener receives only the adapter position; the swipe direction is not passed
            // on.
            onItemTouchCallbackListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    public interface OnItemTouchCallbackListener {
        void onSwiped(int pos);

        boolean onMove(int srcPosition, int targetPosition);

        void onItemSelected();

        void onItemClear();
    }
}
