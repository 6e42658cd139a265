/*
 * Draws a round ring as large as the view's shorter side and centred in it. A light grey full
 * circle is drawn first, then an arc in the given colour that starts at the top and runs clockwise
 * over progress percent of the circle. The text is centred in the same colour. setData stores
 * clamped values and calls invalidate, and onDraw renders from those fields.
 */
package com.dratara.pracg.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 评分圆环：灰色底环上按百分比画出彩色圆弧，中间显示文字。
 */
public class RoundProgress extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private String mText = "";
    private int mColor = 0xff999999;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * @param progress 百分比，0 到 100
     * @param text     圆环中间的文字
     * @param color    圆弧和文字的颜色
     */
    public void setData(int progress, String text, int color) {
        // Out-of-range values are clamped, so 130 draws a full ring and -5 an empty one.
        mProgress = Math.max(0, Math.min(100, progress));
        mText = text;
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width, so the stroke, which is centred on the oval,
        // stays inside the view.
        float half = mRingPaint.getStrokeWidth() / 2;
        // Using the shorter side keeps the ring round in a non-square view; the offsets below
        // centre it along the longer side.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        mRingPaint.setColor(0xffeeeeee);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(mColor);
        // -90 degrees is the top of the ring, and each percent is 3.6 degrees, so 75 sweeps 270
        // degrees.
        canvas.drawArc(mOval, -90, mProgress * 3.6f, false, mRingPaint);
        mTextPaint.setColor(mColor);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The baseline is lowered by half of ascent + descent, which centres the glyphs vertically
        // on the view's middle.
        canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
