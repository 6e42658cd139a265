/*
 * Returns seven strings implemented in native code; the static block loads the MyJni library when
 * the class initializes, before any method can run.
 */
package com.dratara.pracg.utils;

public class KeyUtils {
    public static native String getKey();
    public static native String getID();
    public static native String getwxID();
    public static native String getwxSecret();
    public static native String getWeiboKey();
    public static native String getqqID();
    public static native String getqqKey();
    static {
        System.loadLibrary("MyJni");
    }
}
