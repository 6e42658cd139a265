// Stand-in for LeanCloud's SNS (com.avos.sns): no platform app is installed here, so a sign-in ends as cancelled.
package com.avos.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import org.json.JSONObject;

public class SNS {

    public static void setupPlatform(Activity activity, SNSType type, String appKey, String appSecret,
                                     String redirectUrl) throws AVException {
        // Nothing to set up: there is no platform app to talk to.
    }

    public static void loginWithCallback(Activity activity, final SNSType type, final SNSCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, new SNSException(type + " app is not installed; sign-in cancelled"));
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, SNSType type) {
        // No sign-in is ever under way, so there is no result to read.
    }

    public static void loginWithAuthData(JSONObject userInfo, LogInCallback<AVUser> callback) {
        AVUser.loginWithAuthData(new AVUser.AVThirdPartyUserAuth(userInfo.optString("access_token"),
                userInfo.optString("expires_at"), userInfo.optString("platform"), userInfo.optString("id")), callback);
    }

    public static void logout(Context context, SNSType type) {
        // No platform session is ever held.
    }
}
