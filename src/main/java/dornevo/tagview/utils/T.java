/*
 * Static logging helpers that write info, debug and warning messages under one fixed tag.
 */
package dornevo.tagview.utils;

import android.util.Log;

public class T {
    public static void l(String msg) {
        Log.i("tagimageview", msg);
    }
    public static void d(String s) {
        Log.d("tagimageview", s);
    }
    public static void w(String s){Log.w("tagimageview",s);}
}
