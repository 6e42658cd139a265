// Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share): Weibo is not installed here, so
// registering and sending both fail and nothing leaves the app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                Log.w("WeiboShareSDK", "sendRequest declined, Weibo is not installed");
                return false;
            }
        };
    }
}
