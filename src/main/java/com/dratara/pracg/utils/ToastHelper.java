/*
 * Static wrappers that forward the empty check and debug logging unchanged to T.e and T.l.
 */
package com.dratara.pracg.utils;

/**
 * 判空与调试日志，和 T 的同名功能一致
 */
public class ToastHelper {

    public static boolean isEmpty(String s) {
        return T.e(s);
    }

    public static void logDebug(String msg) {
        T.l(msg);
    }
}
