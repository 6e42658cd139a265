// Stand-in for LeanCloud's AVAnalytics (com.avos.avoscloud): records nothing.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;

public class AVAnalytics {
    /**
     * Ignores enabled, where the SDK installs a crash reporter when true.
     */
    public static void enableCrashReport(Context context, boolean enabled) {
    }

    public static void trackAppOpened(Intent intent) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onFragmentStart(String pageName) {
    }

    public static void onFragmentEnd(String pageName) {
    }
}
