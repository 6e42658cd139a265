// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): WeChat is not installed here, so no request
// leaves the app; responses handed to this app in an Intent are read back as the real SDK does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w("WXApi", "sendReq declined, WeChat is not installed: " + req.getClass().getSimpleName());
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null) {
                    return false;
                }
                switch (extras.getInt("_wxapi_command_type")) {
                    case 1:
                        handler.onResp(new SendAuth.Resp(extras));
                        return true;
                    case 2:
                        handler.onResp(new SendMessageToWX.Resp(extras));
                        return true;
                    default:
                        return false;
                }
            }
        };
    }
}
