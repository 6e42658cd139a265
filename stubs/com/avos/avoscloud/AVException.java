// Stand-in for LeanCloud's AVException (com.avos.avoscloud): an error with the SDK's numeric code.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

public class AVException extends Exception {
    public static final int CONNECTION_FAILED = 100;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int DUPLICATE_VALUE = 137;
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_TAKEN = 203;
    public static final int EMAIL_NOT_FOUND = 205;
    public static final int SESSION_MISSING = 206;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;
    public static final int USER_MOBILE_PHONENUMBER_NOT_FOUND = 213;
    public static final int USER_MOBILE_PHONENUMBER_TAKEN = 214;
    public static final int INVALID_PHONE_NUMBER = 127;
    public static final int INVALID_SMS_CODE = 603;

    private int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AVException(String message, Throwable cause) {
        super(message, cause);
    }

    public AVException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }

    /** A server-side error: like the SDK, its message is the server's JSON {"code":..,"error":..}. */
    static AVException server(int code, String error) {
        try {
            return new AVException(code, new JSONObject().put("code", code).put("error", error).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
