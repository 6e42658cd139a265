/*
 * Signs a user in, either with an account or phone number and password or through QQ, Weibo or
 * WeChat, and closes the screen once signed in. onCreate binds the views, wires the click handlers
 * and callbacks in init, and registers with EventBus; onClick then dispatches to login, qqLogin,
 * weiboLogin or openWechat. QQ and Weibo answers come back through onActivityResult, which uses
 * the isSNSlogin and isQQlogin flags to pick the SDK. The WeChat code arrives as a WechatLogin
 * event and is traded for a token in onEvent. Each successful third-party login is followed by the
 * push installation and chat setup, then finish.
 */
package com.dratara.pracg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.sns.SNS;
import com.avos.sns.SNSBase;
import com.avos.sns.SNSCallback;
import com.avos.sns.SNSException;
import com.avos.sns.SNSType;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dratara.pracg.Entity.event.CollectEvent;
import com.dratara.pracg.Entity.event.WechatLogin;
import com.dratara.pracg.R;
import com.dratara.pracg.chat.model.LeanchatUser;
import com.dratara.pracg.chat.service.PushManager;
import com.dratara.pracg.utils.ClientUtils;
import com.dratara.pracg.utils.KeyUtils;
import com.dratara.pracg.utils.SharePreferenceManager;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.LoginView;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.iv_close) ImageView mIvClose;
    @BindView(R.id.tv_title) TextView mTvTitle;
    @BindView(R.id.et_account) EditText mEtAccount;
    @BindView(R.id.et_pwd) EditText mEtPwd;
    @BindView(R.id.tv_login) TextView mTvLogin;
    @BindView(R.id.tv_register) TextView mTvRegister;
    @BindView(R.id.tv_forgetpwd) TextView mTvForgetpwd;
    @BindView(R.id.iv_qq) ImageView mIvQq;
    @BindView(R.id.iv_weibo) ImageView mIvWeibo;
    @BindView(R.id.iv_weixin) ImageView mIvWeixin;
    @BindView(R.id.loginview) LoginView mLoginview;

    /**
     * Set by weiboLogin and passed back to SNS.onActivityResult so the result is parsed for the
     * same platform.
     */
    private SNSType mSNSType;
    /**
     * Built once in init; it receives the Weibo authorization and turns it into a user login, and
     * finishes the screen only when both steps complete with no exception.
     */
    private SNSCallback myWeiboCallback;
    /**
     * Created on each QQ tap and kept so onActivityResult can hand the returned intent to the same
     * instance.
     */
    private Tencent mTencent;
    private IWXAPI mIWXAPI;

    /**
     * Guards onEvent against handling a second WechatLogin while a token exchange is under way; it
     * is reset when the request fails, when the token is empty or when the login is rejected.
     */
    private boolean isOnEvent = false;
    /**
     * weiboLogin and qqLogin each set one of isSNSlogin and isQQlogin and clear the other, so
     * onActivityResult routes the next result to the SDK that started it.
     */
    private boolean isSNSlogin = false;
    private boolean isQQlogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        init();

        // Registering after init means events only arrive once the callbacks exist; the matching
        // unregister in onDestroy keeps the bus from holding this activity after it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops onEvent from running while the activity is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives the WechatLogin event carrying the authorization code and exchanges it over HTTP
     * for an access token, expiry and openid, which become third-party auth data for
     * AVUser.loginWithAuthData.
     */
    public void onEvent(WechatLogin wechatLogin){
        T.l("onEvent");
        String code = wechatLogin.getCode();
        // When T.e(code) is false, only one request runs at a time: the first such event sets
        // isOnEvent and later ones return until a failure clears it; otherwise the guard is
        // skipped and the request still goes out.
        if (!T.e(code)) {
            if (isOnEvent) {
                return;
            }
            isOnEvent = true;
        }
        T.l("onEvent code " + code);
        // The app id, secret and code go into the query string of a GET with grant_type
        // authorization_code; the JSON reply is read in onSuccess.
        ClientUtils.okGet("https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=" + KeyUtils.getwxID() +
                "&secret=" +
                KeyUtils.getwxSecret() +
                "&code=" + code +
                "&grant_type=authorization_code", new ClientUtils.OnHandleNetwork() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws JSONException when access_token is absent, as in an error
                    // reply, so such replies end in the catch below rather than the else branch.
                    String token = jsonObject.getString("access_token");
                    T.l("api.weixin.qq.com");
                    if (!T.e(token)) {
                        String expires_in = jsonObject.getString("expires_in");
                        String id = jsonObject.getString("openid");
                        // expires_in is passed as the string from the reply, and the platform name
                        // "wechat" tells the login which provider the openid belongs to.
                        AVUser.AVThirdPartyUserAuth userAuth = new AVUser.AVThirdPartyUserAuth(token, expires_in,
                                "wechat", id);
                        AVUser.loginWithAuthData(userAuth, new LogInCallback<AVUser>() {
                            @Override
                            public void done(AVUser avUser, AVException e) {
                                if (e == null) {
                                    T.sSuccess("登陆成功");
                                    // Push installation and chat are set up only after the user
                                    // session exists, then the screen closes.
                                    PushManager.getInstance().saveInstallation();
                                    PushManager.getInstance().initChat();
                                    finish();
                                }else{
                                    T.s("登陆失败");
                                    T.l(e.getMessage());
                                    // Clearing the flag lets a later WechatLogin event retry.
                                    isOnEvent = false;
                                }
                            }
                        });
                    }else {
                        T.s("登录失败");
                        isOnEvent = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }

            @Override
            public void onDataError(String msg) {
            }

            @Override
            public void onFailed() {
                // A network failure also clears the flag so the user can try WeChat again.
                isOnEvent = false;
            }
        });
    }

    /**
     * Called once from onCreate after ButterKnife.bind, because every listener set here needs the
     * bound views.
     */
    private void init() {
        StatusbarUtils.from(this)
                .setLightStatusBar(true)
                .process();//设置字体颜色

        mTvRegister.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mTvForgetpwd.setOnClickListener(this);
        mIvQq.setOnClickListener(this);
        mIvWeibo.setOnClickListener(this);
        mIvWeixin.setOnClickListener(this);
        mLoginview.setListener(new LoginView.Listener() {
            @Override
            public void onSoftKeyboardShown(int l, int t, int oldl, int oldt) {
                // The view's top moves up when the keyboard opens, so oldt minus t is the keyboard
                // height; for example, oldt 1800 and t 1100 give 700.
                int keybodHeight = oldt - t;
                // Shifts of 300 or less are ignored; while the writable flag is true the first
                // height is cached and the flag is cleared, so later openings do not overwrite it.
                if (keybodHeight > 300) {
                    boolean isFlage = SharePreferenceManager.getCachedWritableFlag();
                    if (isFlage == true) {
                        SharePreferenceManager.setCachedKeyboardHeight(keybodHeight);
                        SharePreferenceManager.setCachedWritableFlag(false);
                    }
                }
            }
        });
        myWeiboCallback = new SNSCallback() {
            @Override
            public void done(SNSBase object, SNSException e) {

                if (e == null) {
                    // The Weibo user info becomes auth data for the cloud login; on success push
                    // and chat are set up and the screen closes.
                    SNS.loginWithAuthData(object.userInfo(), new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {
                            if (e == null) {
                                PushManager.getInstance().saveInstallation();
                                PushManager.getInstance().initChat();
                                T.sSuccess("登陆成功");
                                finish();
                            }
                        }
                    });
                }
            }
        };

    }

    @Override
    public void onClick(View view) {
        // Every clickable view was registered in init, so each case matches one of them; any other
        // id falls to default.
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forgetpwd:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;

            case R.id.iv_qq:
                qqLogin();
                break;
            case R.id.iv_weibo:
                weiboLogin();
                break;
            case R.id.iv_weixin:
                openWechat();
                break;
            default:
                break;
        }
    }

    /**
     * Platform setup must come before loginWithCallback; a setup exception is only printed and the
     * login call still runs.
     */
    private void weiboLogin() {
        isSNSlogin = true;
        isQQlogin = false;
        mSNSType = SNSType.AVOSCloudSNSSinaWeibo;
        try {
            SNS.setupPlatform(this, SNSType.AVOSCloudSNSSinaWeibo, KeyUtils.getWeiboKey(), "", "www.app.example");
        } catch (AVException e) {
            e.printStackTrace();
        }
        SNS.loginWithCallback(this, mSNSType, myWeiboCallback);
    }

    private void qqLogin() {
        isSNSlogin = false;
        isQQlogin = true;
        // A fresh Tencent instance is made per tap; the login result comes back through
        // onActivityResult and then mQQCallBack.
        mTencent = Tencent.createInstance(KeyUtils.getqqID(), this);
        mTencent.login(this, "all", mQQCallBack);
    }

    /**
     * Asks the WeChat app for snsapi_userinfo authorization; this screen then expects the
     * resulting code in a WechatLogin event handled by onEvent, not through onActivityResult.
     */
    private void openWechat() {
        mIWXAPI = WXAPIFactory.createWXAPI(this, KeyUtils.getwxID(), true);
        mIWXAPI.registerApp(KeyUtils.getwxID());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mIWXAPI.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        T.l("" + resultCode);
        // Each flag is cleared after one result, so a later unrelated result is not passed to the
        // same SDK.
        if (isSNSlogin) {
            SNS.onActivityResult(requestCode, resultCode, data, mSNSType);
            isSNSlogin = false;
        } else if (isQQlogin) {
            mTencent.handleLoginData(data, mQQCallBack);
            isQQlogin = false;
        }
    }

    /**
     * Initialized with the instance, before onCreate runs, so it already exists whenever qqLogin
     * or onActivityResult uses it.
     */
    private IUiListener mQQCallBack = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The QQ SDK returns a JSONObject; access_token, expires_in and openid become
            // third-party auth data, with expires_in turned from an int into a string.
            JSONObject json = (JSONObject) o;
            T.l("成功");
            try {
                AVUser.AVThirdPartyUserAuth userAuth = new AVUser.AVThirdPartyUserAuth(json.getString("access_token"),
                        json.getInt("expires_in") + "", SNSType.AVOSCloudSNSQQ.toString(),
                        json.getString("openid"));
                AVUser.loginWithAuthData(userAuth, new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser avUser, AVException e) {
                        if (e == null) {
                            T.l("登陆成功");
                            PushManager.getInstance().saveInstallation();
                            PushManager.getInstance().initChat();
                            finish();
                        } else {
                            T.l(e.getMessage());
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

            // Errors are shown to the user, while a cancel is only logged.
            T.s(uiError.errorMessage);
            T.l(uiError.toString());
        }

        @Override
        public void onCancel() {
            T.l("取消");
        }
    };

    /**
     * Checks the account field and then the password field, showing a message and stopping at the
     * first one that T.e rejects.
     */
    private void login() {
        String user = mEtAccount.getText().toString();
        if (T.e(user)) {
            T.s("用户名不能为空");
        } else {
            String pwd = mEtPwd.getText().toString();
            if (T.e(pwd)) {
                T.s("密码不能为空");
            } else {
                // An account that starts with 1 and has exactly 11 characters, such as 1 followed
                // by ten digits, is logged in as a mobile number; anything else, for example a
                // 10-character name, uses username login.
                if(user.startsWith("1")&&user.length()==11){
                    AVUser.loginByMobilePhoneNumberInBackground(user, pwd, new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {
                            if (e != null) {
                                T.loginShow(e.getCode());
                                T.l(e.getMessage());
                            } else {
                                    // After the user login, the chat client is opened for the
                                    // current user id; CollectEvent is posted and the screen
                                    // closes only if that also succeeds, so a chat failure leaves
                                    // the user here with the message shown.
                                    LCChatKit.getInstance().open(LeanchatUser.getCurrentUserId(), new AVIMClientCallback() {
                                        @Override
                                        public void done(AVIMClient avimClient, AVIMException e) {
                                            if (e == null) {
                                                T.sSuccess("登录成功");
                                                EventBus.getDefault().post(new CollectEvent());
                                                finish();
                                            } else {
                                                T.s(e.getMessage());
                                            }
                                        }
                                    });
                            }
                        }
                    });
                }else{
                    // Same flow as the phone branch, using username and password instead.
                    AVUser.logInInBackground(user, pwd, new LogInCallback<AVUser>() {

                        @Override
                        public void done(AVUser avUser, AVException e) {
                            if (e != null) {
                                T.loginShow(e.getCode());
                                T.l(e.getMessage());
                            } else {
                                    LCChatKit.getInstance().open(LeanchatUser.getCurrentUserId(), new AVIMClientCallback() {
                                        @Override
                                        public void done(AVIMClient avimClient, AVIMException e) {
                                            if (e == null) {
                                                T.sSuccess("登录成功");
                                                EventBus.getDefault().post(new CollectEvent());
                                                finish();
                                            } else {
                                                T.s(e.getMessage());
                                            }
                                        }
                                    });
                            }
                        }
                    });
                }
            }
        }
    }
}
