/*
 * LinearLayout root that forwards every size change, with new and old width and height, to a
 * Listener set by setListener(); any keyboard reasoning is left to that listener.
 */
package com.dratara.pracg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 登录/注册页的根布局：大小变化时通知 Listener，页面据此由高度差算出软键盘高度。
 */
public class LoginView extends LinearLayout {

    public interface Listener {
        void onSoftKeyboardShown(int w, int h, int oldw, int oldh);
    }

    private Listener mListener;

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Changes that happen before a listener is set are not reported later.
        if (mListener != null) {
            mListener.onSoftKeyboardShown(w, h, oldw, oldh);
        }
    }
}
