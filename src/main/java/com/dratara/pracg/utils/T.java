/*
 * Static helpers: coloured Toasty toasts on the application context, an empty-string check, a
 * debug log gated by a flag, and a mapping from login error codes to toast messages.
 */
package com.dratara.pracg.utils;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dratara.pracg.base.App;

import es.dmoral.toasty.Toasty;

/**
 * Toast and debug log helpers.
 */

public class T {

    private static boolean debug = true;

    public static void s(String msg) {
        Toasty.error(App.getApp(), msg, Toast.LENGTH_SHORT).show();
    }
    public static void sInfo(String msg) {
        Toasty.info(App.getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void sSuccess(String msg) {
        Toasty.success(App.getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for both null and empty strings, via TextUtils.isEmpty.
     */
    public static boolean e(String s) {
        return TextUtils.isEmpty(s);
    }

    public static void l(String s) {
        if (debug) {
            Log.d("cloud", s);
        }
    }

    /**
     * 210 shows a wrong-password message and 211 a not-registered one. Any other code keeps the
     * generic login-failed text, and all are shown as error toasts.
     */
    public static void loginShow(int errorcode) {
        String msg = "登陆失败";
        switch (errorcode) {
            case 210:
                msg = "密码错误";
                break;
            case 211:
                msg = "尚未注册";
                break;
        }
        s(msg);
    }
}
