/*
 * Draws the 26 letters A to Z stacked in equal-height cells down the view and turns touches into
 * letter picks. onTouchEvent maps the finger's y to a cell and posts a MemberLetterEvent on the
 * default EventBus only when that cell differs from mLastIndex, so sliding within one letter posts
 * once. When the gesture ends, mLastIndex is reset, so touching the same letter again posts again.
 */
package com.dratara.pracg.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dratara.pracg.chat.event.MemberLetterEvent;

import de.greenrobot.event.EventBus;

/**
 * 联系人列表右侧的A-Z索引，手指按下或滑过的字母以MemberLetterEvent发出
 */
public class LetterView extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the last posted letter, or -1 between gestures.
     */
    private int mLastIndex = -1;

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xff666666);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length();
        // 文字基线：格子中线下移半个字高
        float offset = (cell - mPaint.ascent() - mPaint.descent()) / 2;
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * i + offset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: height 520 and y 105 give 105/520*26 = 5.25, truncated to 5, letter F.
                int index = (int) (event.getY() / getHeight() * LETTERS.length());
                // While dragging, y can move above or below the view, so the index is clamped to
                // 0..25.
                index = Math.max(0, Math.min(LETTERS.length() - 1, index));
                if (index != mLastIndex) {
                    mLastIndex = index;
                    MemberLetterEvent letterEvent = new MemberLetterEvent();
                    letterEvent.letter = LETTERS.charAt(index);
                    EventBus.getDefault().post(letterEvent);
                }
                // Returning true on the down event is what keeps the move events coming to this
                // view.
                return true;
            default:
                // Any other action, such as up or cancel, ends the gesture.
                mLastIndex = -1;
                return true;
        }
    }
}
