/*
 * Receives the result of a WeChat SDK request when the SDK starts this activity. onCreate builds
 * and registers the API with the id from KeyUtils, then passes the launching intent to
 * handleIntent, which calls back onReq or onResp on this object. A successful response of type 1
 * is rebuilt as SendAuth.Resp, and its code is posted on the default EventBus inside a WechatLogin
 * event. Every path through onResp finishes the activity.
 */
package com.dratara.pracg.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dratara.pracg.Entity.event.WechatLogin;
import com.dratara.pracg.utils.KeyUtils;
import com.dratara.pracg.utils.T;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	IWXAPI api;
	String codes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, KeyUtils.getwxID(), false);
		api.registerApp(KeyUtils.getwxID());
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();

			break;
		case BaseResp.ErrCode.ERR_OK:
			// Type 2 shows a success toast. Type 1 copies the generic response into a Bundle and
			// rebuilds it as SendAuth.Resp, which is how the code is read. Any other type just
			// falls through to finish.
			if (resp.getType() == 2) {
				T.sSuccess("分享成功");
				finish();

			} else if (resp.getType() == 1) {
				Bundle bundle = new Bundle();
				resp.toBundle(bundle);
				SendAuth.Resp sp = new SendAuth.Resp(bundle);
				codes = sp.code;
				WechatLogin wechatLogin = new WechatLogin();
				wechatLogin.setCode(codes);
				T.l("wechatLogin code " + wechatLogin.getCode());
				// Subscribers on the default EventBus receive the code. The return skips the
				// finish below, because finish has already been called.
				EventBus.getDefault().post(wechatLogin);
				finish();
				return;
			}
			finish();
			break;

		default:
			finish();

			break;
		}
	}

}
