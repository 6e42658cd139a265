/*
 * Posts a runnable to run on the view's next animation frame, using a call added in API 16.
 */
package com.dornevo.picselector.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
