/*
 * Draws a chevron as one stroked three-point path and animates it between pointing down and up.
 * switchState() flips the target and runs a 150 ms ValueAnimator from the current mFraction to 1
 * or -1. Each update stores the value and invalidates, and onDraw() scales the chevron's vertical
 * offset by mFraction, so the arrow flattens into a line at 0 on its way over.
 */
package com.dratara.pracg.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 展开/收起箭头：初始为向下（更多），每次 switchState() 以动画翻转为向上（收起）或向下。
 */
public class ExpandIconView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /** 1 为向下的箭头，-1 为向上的箭头，动画中取两者之间的值。 */
    private float mFraction = 1f;
    private boolean mMore = true;
    private ValueAnimator mAnimator;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(0xff999999);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public void switchState() {
        mMore = !mMore;
        // Cancelling a running animation and starting from the current mFraction lets quick
        // repeated taps reverse smoothly without a jump.
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mFraction, mMore ? 1f : -1f);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The chevron spans 80% of the smaller padded side.
        float size = Math.min(w, h) * 0.8f;
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        // Example: size 40 and mFraction 1 give dy 10, so the ends sit 10 above centre and the tip
        // 10 below, a down arrow; -1 mirrors it upward.
        float dy = size / 4 * mFraction;
        mPath.reset();
        mPath.moveTo(cx - size / 2, cy - dy);
        mPath.lineTo(cx, cy + dy);
        mPath.lineTo(cx + size / 2, cy - dy);
        canvas.drawPath(mPath, mPaint);
    }
}
