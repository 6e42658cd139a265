// Stand-in for the Weibo SDK's IWeiboShareAPI (com.sina.weibo.sdk.api.share).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
