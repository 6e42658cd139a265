/*
 * Lays out a dot followed by its ITagView children in one row, then shifts the whole group by
 * translation so the dot's centre sits at a fractional point of the parent. Measuring sizes the
 * row, and layout fixes the dot's vertical centre and reapplies the position. setPercent or a drag
 * changes the fractions and reapplies it too. Touches become a tap on the dot or on one child, a
 * long press, or a drag that moves the group only when it is draggable, each reported to the
 * listener.
 */
package dornevo.tagview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import dornevo.tagview.utils.DpUtils;

/**
 * One tag on a picture: a round dot with the tag's text views in a row to its right. The dot's
 * centre sits at (percentX, percentY) of the parent, which is sized to the picture. In edit mode
 * a tag made here (not loaded from the server) can be dragged.
 */
public class TagViewGroup extends ViewGroup {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mGap;
    private final int mTouchSlop;
    private float mPercentX;
    private float mPercentY;
    /**
     * Vertical centre of the dot in the group's own coordinates: half the group's height from each
     * layout, and 0 before the first one.
     */
    private float mDotCy;
    private boolean mEditMode;
    private boolean mFromServer;
    private OnTagGroupClickListener mListener;
    /**
     * Raw screen coordinates, because the group's own translation changes during a drag and would
     * skew positions taken relative to the view.
     */
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved;
    private boolean mLongPressed;
    /**
     * Posted on each down and removed on a move past the slop, on up and on cancel, so it fires
     * only for a held, still finger; its flag makes the following up skip the tap.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            mListener.onLongPress(TagViewGroup.this);
        }
    };

    public TagViewGroup(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this the dot would never be painted.
        setWillNotDraw(false);
        mRadius = DpUtils.Dp2Px(context, 5);
        mGap = DpUtils.Dp2Px(context, 4);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public void setFromServer(boolean fromServer) {
        mFromServer = fromServer;
    }

    public void setOnTagGroupClickListener(OnTagGroupClickListener listener) {
        mListener = listener;
    }

    public void addTag(ITagView tag) {
        addView((View) tag);
    }

    public void setPercent(float percentX, float percentY) {
        mPercentX = percentX;
        mPercentY = percentY;
        updatePosition();
    }

    public void setTagText(String text) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ITagView) getChildAt(i)).setTagText(text);
        }
    }

    public void setTagTextSize(float size) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ITagView) getChildAt(i)).setTagTextSize(size);
        }
    }

    public void setTextStyle(boolean isBold, boolean isItalic, boolean isUnderline) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ITagView) getChildAt(i)).setTextStyle(isBold, isItalic, isUnderline);
        }
    }

    /**
     * Pads the tags' text, in pixels; the group itself keeps no padding. Arguments are in
     * left, right, top, bottom order, as ITagView.setPaddingDp takes them.
     */
    @Override
    public void setPadding(int left, int right, int top, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ITagView) getChildAt(i)).setPaddingDp(left, right, top, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: width is dot diameter plus gap plus every child's width, and
        // height is the tallest of dot and children. At density 2 the radius is 10px and the gap
        // 8px, so children of 50x30 and 40x24 give 118x30.
        int width = 2 * mRadius + mGap;
        int height = 2 * mRadius;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // The dot and every child are centred on this same middle line; the position is reapplied
        // at the end because it depends on this value.
        mDotCy = height / 2f;
        int left = 2 * mRadius + mGap;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = (height - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        updatePosition();
    }

    /**
     * Moves the group so the dot's centre is on its percentage point of the parent.
     */
    private void updatePosition() {
        View parent = (View) getParent();
        if (parent == null) return;
        // The dot is drawn at x = mRadius, so subtracting it lands its centre on the target:
        // percentX 0.5 in a 1000px parent with a 10px radius gives translation 490, a centre at
        // 500 relative to where the parent placed the group.
        setTranslationX(mPercentX * parent.getWidth() - mRadius);
        setTranslationY(mPercentY * parent.getHeight() - mDotCy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x66000000);
        canvas.drawCircle(mRadius, mDotCy, mRadius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mRadius, mDotCy, mRadius * 0.6f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getRawX();
                mDownY = mLastY = event.getRawY();
                mMoved = false;
                mLongPressed = false;
                // Only a draggable tag stops the parent from intercepting, so the parent can still
                // take gestures that start on other tags.
                if (isDraggable()) getParent().requestDisallowInterceptTouchEvent(true);
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                // Measured from the down point rather than the last point, so slow creeping still
                // crosses the slop; once it does, the long press is cancelled.
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                    removeCallbacks(mLongPress);
                }
                // Tags that cannot be dragged still track movement, so a move cancels the tap, but
                // they stay in place.
                if (mMoved && isDraggable()) moveBy(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (!mMoved && !mLongPressed) onTap(event.getX());
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                break;
        }
        return true;
    }

    private boolean isDraggable() {
        return mEditMode && !mFromServer;
    }

    private void moveBy(float dx, float dy) {
        View parent = (View) getParent();
        if (parent.getWidth() == 0 || parent.getHeight() == 0) return;
        // The pixel delta becomes a fraction of the parent and is clamped: dx 50 in a 1000px
        // parent adds 0.05, and 0.98 plus 0.05 stops at 1.
        mPercentX = Math.max(0f, Math.min(1f, mPercentX + dx / parent.getWidth()));
        mPercentY = Math.max(0f, Math.min(1f, mPercentY + dy / parent.getHeight()));
        updatePosition();
        mListener.onScroll(this, mPercentX, mPercentY);
    }

    /**
     * A tap left of the text is on the dot; otherwise it is on the tag it falls in.
     */
    private void onTap(float x) {
        // The dot's share ends halfway across the gap: with a 10px radius and an 8px gap, any x
        // below 24 is the dot.
        if (x < 2 * mRadius + mGap / 2f) {
            mListener.onCircleClick(this);
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child's range reaches half the gap to its left, so a first child starting at 28
            // takes taps from 24; a tap right of the last child reaches no callback.
            if (x >= child.getLeft() - mGap / 2f && x < child.getRight()) {
                mListener.onTagClick(this, (ITagView) child, i);
                return;
            }
        }
    }

    public interface OnTagGroupClickListener {
        void onCircleClick(TagViewGroup tagGroup);

        void onTagClick(TagViewGroup tagGroup, ITagView tag, int tagIndex);

        void onLongPress(TagViewGroup tagGroup);

        void onScroll(TagViewGroup tagGroup, float percentX, float percentY);
    }
}
