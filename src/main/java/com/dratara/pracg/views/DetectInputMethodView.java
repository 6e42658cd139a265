/*
 * LinearLayout root that guesses whether the soft keyboard is open from its own laid-out height.
 * Each layout remembers the tallest height seen so far; when the current height is more than 100dp
 * below it, the keyboard counts as shown. The listener hears -3 or -2 only when that judgement
 * flips, and -1 after every layout.
 */
package com.dratara.pracg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根布局：由自身高度的变化判断软键盘弹出（-3）或收起（-2），每次布局后再通知一次 -1。
 */
public class DetectInputMethodView extends LinearLayout {

    private static final int KEYBOARD_STATE_SHOW = -3;
    private static final int KEYBOARD_STATE_HIDE = -2;
    private static final int KEYBOARD_STATE_INIT = -1;

    public interface OnKeyBoardChangeListener {
        void onKeyBoardStateChange(int state);
    }

    private OnKeyBoardChangeListener mListener;
    private int mMaxHeight;
    private boolean mKeyboardShown;

    public DetectInputMethodView(Context context) {
        this(context, null);
    }

    public DetectInputMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKbdStateListener(OnKeyBoardChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = b - t;
        // The tallest height is tracked even without a listener, so it serves as the
        // keyboard-closed height once one is set.
        mMaxHeight = Math.max(mMaxHeight, height);
        if (mListener == null) return;
        // 比最大高度矮出 100dp 以上，视为软键盘占去了这部分
        boolean shown = mMaxHeight - height > 100 * getResources().getDisplayMetrics().density;
        if (shown != mKeyboardShown) {
            mKeyboardShown = shown;
            mListener.onKeyBoardStateChange(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
        }
        // Sent after every layout, whether or not the state changed.
        mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
    }
}
