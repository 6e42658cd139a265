package com.dratara.pracg.utils;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DpUtils {

    public static int Dp2Px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
