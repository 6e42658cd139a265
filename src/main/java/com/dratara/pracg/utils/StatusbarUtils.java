/*
 * Builder that collects two status bar choices and applies them to one Activity's window in
 * process(). from() creates it, and the setters record a choice and return the same builder so
 * calls chain. process() reads the decor view's current visibility flags, ORs in the chosen ones
 * and writes them back. Nothing happens before Lollipop, and the dark-icon choice only takes
 * effect on Marshmallow and later.
 */
package com.dratara.pracg.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置：StatusbarUtils.from(activity).setLightStatusBar(true).process()
 */
public class StatusbarUtils {

    private final Activity mActivity;
    private boolean mLightStatusBar;      //浅色背景，使用暗色字体图标
    private boolean mTransparentStatusbar; //透明状态栏，内容延伸到状态栏下

    private StatusbarUtils(Activity activity) {
        mActivity = activity;
    }

    public static StatusbarUtils from(Activity activity) {
        return new StatusbarUtils(activity);
    }

    public StatusbarUtils setLightStatusBar(boolean lightStatusBar) {
        mLightStatusBar = lightStatusBar;
        return this;
    }

    public StatusbarUtils setTransparentStatusbar(boolean transparentStatusbar) {
        mTransparentStatusbar = transparentStatusbar;
        return this;
    }

    public void process() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = mActivity.getWindow();
        View decorView = window.getDecorView();
        // Starts from the existing flags, so bits set elsewhere are kept rather than overwritten.
        int flags = decorView.getSystemUiVisibility();
        if (mLightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (mTransparentStatusbar) {
            // Content is laid out under the status bar, and LAYOUT_STABLE keeps the insets fixed
            // while bars show or hide.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // The translucent flag is cleared and bar backgrounds are drawn by the window, so the
            // transparent color set next is what actually shows.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        decorView.setSystemUiVisibility(flags);
    }
}
