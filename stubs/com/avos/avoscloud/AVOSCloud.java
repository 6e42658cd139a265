// Stand-in for LeanCloud's AVOSCloud (com.avos.avoscloud): keeps the app context and sends and
// checks SMS codes. A code is a random six-digit number per phone, written to the log as the text
// the phone would get.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class AVOSCloud {
    public static Context applicationContext;
    /** Phone number to {code, deadline in ms}. */
    static final Map<String, Object[]> SMS_CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The app id and key are not needed in the process and may be null. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
    }

    public static void requestSMSCodeInBackground(String phone, String applicationName, String operation, int ttlMinutes,
                                                  RequestMobileCodeCallback callback) {
        AVException error = null;
        if (phone == null || !phone.matches("1\\d{10}|\\+\\d{6,15}")) {
            error = AVException.server(AVException.INVALID_PHONE_NUMBER, "Invalid mobile phone number.");
        } else {
            sendCode(phone, "【" + applicationName + "】您正在进行" + operation, ttlMinutes);
        }
        AVCallback.deliver(callback, null, error);
    }

    static void sendCode(String phone, String purpose, int ttlMinutes) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        synchronized (SMS_CODES) {
            SMS_CODES.put(phone, new Object[]{code, System.currentTimeMillis() + ttlMinutes * 60000L});
        }
        Log.i("AVOSCloud", "SMS to " + phone + ": " + purpose + "，验证码：" + code + "，" + ttlMinutes + " 分钟内有效。");
    }

    /** Uses up the phone's code if it is this one and still valid. */
    static boolean useCode(String phone, String code) {
        synchronized (SMS_CODES) {
            Object[] sent = SMS_CODES.get(phone);
            if (sent == null || !sent[0].equals(code) || (Long) sent[1] < System.currentTimeMillis()) {
                return false;
            }
            SMS_CODES.remove(phone);
            return true;
        }
    }

    /** Uses up a valid code and returns the phone it was sent to, or null. */
    static String useCode(String code) {
        synchronized (SMS_CODES) {
            for (Iterator<Map.Entry<String, Object[]>> it = SMS_CODES.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Object[]> e = it.next();
                if (e.getValue()[0].equals(code) && (Long) e.getValue()[1] >= System.currentTimeMillis()) {
                    it.remove();
                    return e.getKey();
                }
            }
            return null;
        }
    }

    public static void verifyCodeInBackground(String code, String phone, AVMobilePhoneVerifyCallback callback) {
        AVException error = useCode(phone, code) ? null : AVException.server(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
        AVCallback.deliver(callback, null, error);
    }
}
