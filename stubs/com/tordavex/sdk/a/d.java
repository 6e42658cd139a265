// Stand-in for the patch service's crash check (obfuscated com.tordavex.sdk.a.d): tells crashes caused by Xposed.
package com.tordavex.sdk.a;

public final class d {

    /** True when a frame of the throwable's stack belongs to the Xposed framework. */
    public static boolean a(Throwable throwable) {
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (element.getClassName().startsWith("de.robv.android.xposed")) {
                return true;
            }
        }
        return false;
    }
}
