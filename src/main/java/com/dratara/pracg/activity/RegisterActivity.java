/*
 * Runs a two-step account sign-up through the LeanCloud AVOSCloud SDK. The first form collects the
 * account, password and nickname. submitNext checks them and picks a route by whether the account
 * contains "@": an email account signs up at once, while a phone account first requests an SMS
 * code. A successful request swaps the first container for the second and starts a 60-tick
 * countdown on the get-code button, driven by mSendcodeHandler. submitSMScode then checks the
 * code, signs up with the phone number, opens the chat client and moves to the main screen. The
 * fields mPhone, mPwd, mNickname and mMail carry the inputs between these asynchronous steps.
 */
package com.dratara.pracg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.dratara.pracg.Entity.event.CollectEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.chat.model.LeanchatUser;
import com.dratara.pracg.utils.SharePreferenceManager;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.WelcomeIMUtils;
import com.dratara.pracg.views.LoginView;
import com.dratara.pracg.views.RegistFailedDialog;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends AppCompatActivity {


    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.et_account)
    EditText mEtAccount;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;
    @BindView(R.id.et_nickname)
    EditText mEtNickname;
    @BindView(R.id.tv_next1)
    TextView mTvNext1;
    @BindView(R.id.ll_container1)
    LinearLayout mLlContainer1;
    @BindView(R.id.tv_sendcode_phone)
    TextView mTvSendcodePhone;
    @BindView(R.id.et_phonecode)
    EditText mEtPhonecode;
    @BindView(R.id.tv_getcode)
    TextView mTvGetcode;
    @BindView(R.id.tv_next2)
    TextView mTvNext2;
    @BindView(R.id.ll_container2)
    LinearLayout mLlContainer2;

    /**
     * Set by submitNext and read later by the SMS and sign-up callbacks; mPhone stays null until a
     * phone-style account passes the checks.
     */
    private String mPhone, mPwd, mNickname, mMail;
    @BindView(R.id.loginview)
    LoginView mLoginview;
    @BindView(R.id.tv_protocol)
    TextView mTvProtocol;
    /**
     * Set by the "@" test in submitNext; true selects the SMS route and false the email route.
     */
    private boolean isUsePhone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must run after setContentView so the bound ids exist in the inflated layout, and before
        // init, which uses mLoginview.
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so handleMessage never updates the views of a destroyed
        // activity.
        mSendcodeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        // Both sign-up routes show this dialog when the server reports that the phone number or
        // email is already taken.
        mFailedDialog = new RegistFailedDialog(this, this);
        StatusbarUtils.from(this).setLightStatusBar(true).process();
        mLoginview.setListener(new LoginView.Listener() {
            @Override
            public void onSoftKeyboardShown(int w, int h, int oldw, int oldh) {
                // The listener gets the old and new heights, and a drop in height is taken as the
                // soft keyboard; for example, oldh 1800 and h 1000 give 800, which passes the 300
                // threshold.
                int softKeyboardHeight = oldh - h;
                if (softKeyboardHeight > 300) {
                    // The writable flag lets the height be stored once: after the first store it
                    // is set to false, so later keyboard openings leave the cached value as it is.
                    boolean writable = SharePreferenceManager.getCachedWritableFlag();
                    if (writable) {
                        SharePreferenceManager.setCachedKeyboardHeight(softKeyboardHeight);
                        SharePreferenceManager.setCachedWritableFlag(false);
                    }
                }
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.tv_next1, R.id.tv_protocol, R.id.tv_getcode, R.id.tv_next2})
    public void onClick(View view) {
        // Only the ids listed in @OnClick above reach this switch.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next1:
                submitNext();
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this, UserProtocolActivity.class));
                break;
            // Reuses mPhone from the last successful submitNext, so a resend asks for a new code
            // for the same number.
            case R.id.tv_getcode:
                getSMScode();
                break;
            case R.id.tv_next2:
                submitSMScode();
                break;
        }
    }

    private void getSMScode() {
        // Asks the server to text a code to mPhone. The callback swaps the containers, so the
        // second form appears only after a send succeeds.
        AVOSCloud.requestSMSCodeInBackground(mPhone, "pracg", "注册验证", 10, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    //发送成功
                    mLlContainer1.setVisibility(View.GONE);
                    mLlContainer2.setVisibility(View.VISIBLE);
                    mTvSendcodePhone.setText("接收验证码发送至" + mPhone);
                    // Reset before the first tick so each successful send restarts the countdown
                    // from 60.
                    time = 60;
                    mSendcodeHandler.sendEmptyMessage(1);
                } else {
                    //发送失败
                    T.l(e.getMessage());
                    T.s(e.getMessage());

                }
            }
        });
    }

    /**
     * 提交
     */
    private void submitNext() {
        // The empty check uses the trimmed text, so an account made only of spaces is rejected
        // here.
        if (T.e(mEtAccount.getText().toString().trim())) {
            T.s("账户名不能为空");
        } else {
            // An "@" anywhere selects the email route; the mail is stored trimmed, while the phone
            // below keeps the raw text.
            if (mEtAccount.getText().toString().contains("@")) {
                mMail = mEtAccount.getText().toString().trim();
                isUsePhone = false;
            } else {
                isUsePhone = true;
                mPhone = mEtAccount.getText().toString();
                // Only lengths below 11 are refused here; the number gets no other check before it
                // is sent.
                if (mPhone.length() < 11) {
                    T.s("请输入11位手机号");
                    return;
                }
            }
            mPwd = mEtPwd.getText().toString();
            // An empty password or one shorter than 6 characters is refused; anything of 6 or more
            // characters passes.
            if (T.e(mPwd) || mPwd.length() < 6) {
                T.s("请输入6位密码");
            } else {
                mNickname = mEtNickname.getText().toString();
                // The nickname is not trimmed, so a nickname made of spaces passes this check.
                if (T.e(mNickname)) {
                    T.s("请输入昵称");
                } else {
                    if (isUsePhone) {
                        getSMScode();
                    } else {
                        saveUserWtihEmail();
                    }
                }
            }
        }
    }

    private void saveUserWtihEmail() {
        //邮箱注册
        AVUser user = new AVUser();
        // The nickname doubles as the sign-up username, which is why USERNAME_TAKEN below is
        // treated as a taken name.
        user.setUsername(mNickname);
        user.setEmail(mMail);
        user.setPassword(mPwd);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    T.sSuccess("注册成功");
                    // On the email route the activity finishes without opening the chat client,
                    // unlike the phone route.
                    WelcomeIMUtils.sendMessage();
                    finish();
                } else {
                    // Only a taken email opens the dialog; a taken username and every other code
                    // pass text to T.s. Every failure is logged under the "cloud" tag.
                    switch (e.getCode()) {
                        case AVException.USERNAME_TAKEN:
                            T.s("用户名已被占用了~");
                            break;
                        case AVException.EMAIL_TAKEN:
                            mFailedDialog.setContentByErrorCode(AVException.EMAIL_TAKEN);
                            mFailedDialog.show();
                            break;
                        default:
                            T.s(e.getMessage());
                            break;
                    }
                    Log.e("cloud", e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 提交验证码
     */
    private void submitSMScode() {

        String code = mEtPhonecode.getText().toString();
        // An empty code is refused before any network call.
        if (T.e(code)) {
            T.s("验证码不能为空");
        } else {
            //校验验证码后注册用户
            AVOSCloud.verifyCodeInBackground(code, mPhone, new AVMobilePhoneVerifyCallback() {
                @Override
                public void done(final AVException e) {
                    // The code must verify before sign-up starts; on failure the else branch runs
                    // and no account is created.
                    if (e == null) {
                        //验证成功，注册用户
                        final AVUser user = new AVUser();
                        user.setUsername(mNickname);
                        user.setPassword(mPwd);
                        user.setMobilePhoneNumber(mPhone);
                        user.signUpInBackground(new SignUpCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    // After sign-up succeeds, the chat client is opened for the
                                    // current user id. The main screen starts and this activity
                                    // finishes only if that open also succeeds; otherwise the user
                                    // stays here.
                                    LCChatKit.getInstance().open(LeanchatUser.getCurrentUserId(), new AVIMClientCallback() {
                                        @Override
                                        public void done(AVIMClient avimClient, AVIMException e) {
                                            if (e == null) {
                                                // Posted before the main screen starts, so
                                                // subscribers that are already registered receive
                                                // it.
                                                EventBus.getDefault().post(new CollectEvent());
                                                T.s("注册成功");
                                                startActivity(new Intent(RegisterActivity.this, MainActivity2017.class));
                                                WelcomeIMUtils.sendMessage();
                                                finish();
                                            } else {
                                                T.s(e.getMessage());
                                            }
                                        }
                                    });
                                } else if (e.getCode() == 214) {
                                    // 214: 手机号已被占用
                                    mFailedDialog.setContentByErrorCode(214);
                                    mFailedDialog.show();
                                    T.l(e.getMessage());
                                } else if (e.getCode() == AVException.USERNAME_TAKEN) {
                                    T.s("用户名已被占用了~");
                                    T.l(e.getMessage());
                                } else if (e.getCode() == AVException.EMAIL_TAKEN) {
                                    mFailedDialog.setContentByErrorCode(AVException.EMAIL_TAKEN);
                                    mFailedDialog.show();
                                    T.l(e.getMessage());
                                } else {
                                    T.s("注册失败");
                                    T.l(e.getMessage());
                                }
                            }
                        });
                    } else {
                        Log.e("Home.DoOperationVerify", e.getMessage());
                        T.s(e.getMessage());

                    }
                }
            });
        }
    }

    /**
     * Assigned in init, so it is null until onCreate has run.
     */
    private RegistFailedDialog mFailedDialog;


    /**
     * Seconds left in the resend countdown. getSMScode resets it and the handler counts it down.
     */
    int time = 60;
    /**
     * Created while the activity is being constructed, so it uses the main thread's Looper; its
     * ticks therefore run on the UI thread and may touch views.
     */
    private Handler mSendcodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace from 60: the tick shows 60, stores 59 and reposts after 1000 ms. After the
            // tick that shows 1, time is 0, so the next tick restores the label, re-enables the
            // button and resets time to 60, about 60 seconds in all.
            if (time > 0) {
                mTvGetcode.setClickable(false);
                mTvGetcode.setText(time + "s后重新获取");
                time--;
                mSendcodeHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                mTvGetcode.setText("获取验证码");
                mTvGetcode.setClickable(true);
                time = 60;
            }
        }
    };


    /**
     * 设置用户名并保存
     *
     * @param avUser 要更新的用户
     */
    private void setNickName(AVUser avUser) {
        // Sets the username of the given user to the current mNickname and saves it in the
        // background; the callback only reports the result and changes no view.
        avUser.setUsername(mNickname);
        avUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    T.s("注册成功");
                } else {
                    Log.e("cloud", e.getMessage());
                    T.s(e.getMessage());
                }
            }
        });
    }

}
