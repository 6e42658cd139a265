/*
 * Resets a forgotten password through AVUser calls, either by an email link or by an SMS code.
 * submit picks the route from the account text: an "@" sends a reset email and shows the third
 * container, while exactly 11 characters requests an SMS code and shows the second container with
 * a resend countdown. resetPwd then checks the code and the two password entries and submits them;
 * on success the user is sent to LoginActivity. The account field links submit to later resend
 * requests.
 */
package com.dratara.pracg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.RequestPasswordResetCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;

/**
 * Three containers serve as steps. The first takes the account, the second the SMS code and new
 * password, and the third confirms that the email was sent. The success callbacks make each one
 * visible in turn.
 */
public class ResetPwdActivity extends AppCompatActivity {


    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_next1)
    TextView mTvNext1;
    @BindView(R.id.activity_register)
    LinearLayout mActivityRegister;
    @BindView(R.id.et_account)
    EditText mEtAccount;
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

    @BindView(R.id.ll_container3)
    LinearLayout mLlContainer3;
    @BindView(R.id.tv_next3)
    TextView mTvNext3;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;
    @BindView(R.id.et_pwd2)
    EditText mEtPwd2;

    /**
     * Set by submit and read by sendSMS and sendEmail; a resend through tv_getcode reuses the
     * value from the last submit.
     */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        ButterKnife.bind(this);
        // Set in code after binding, so it replaces whatever text the layout gives this view.
        mTvTitle.setText("重置密码");
        init();
    }

    private void init() {
        StatusbarUtils.from(this).setLightStatusBar(true).process();
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so handleMessage never runs against a destroyed
        // activity.
        mSendcodeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.tv_next1, R.id.tv_getcode, R.id.tv_next2, R.id.tv_next3})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next1:
                submit();
                break;
            case R.id.tv_getcode:
                sendSMS();
                break;
            case R.id.tv_next2:
                resetPwd();
                break;
            // From the email-sent step, this returns to login and closes the reset screen.
            case R.id.tv_next3:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    private void resetPwd() {
        // The checks run in order, code first, then length, then match, and only the first failure
        // shows a message.
        String code = mEtPhonecode.getText().toString();
        if (T.e(code)) {
            T.s("请输入短信验证码");
        } else {
            String pwd = mEtPwd.getText().toString();
            // Any password of 6 or more characters passes; the confirm field must equal it
            // exactly, spaces included.
            if (T.e(pwd) || pwd.length() < 6) {
                T.s("请至少输入6位密码");
            } else {
                if (pwd.equals(mEtPwd2.getText().toString())) {
                    // Only the code and the new password are sent; the account is not passed to
                    // this call.
                    AVUser.resetPasswordBySmsCodeInBackground(code, pwd, new UpdatePasswordCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                //密码重置成功
                                T.sSuccess("密码重置成功，请重新登录");
                                // Logged out so the user signs in again with the new password. A
                                // failure shows a message, and the form stays open.
                                AVUser.logOut();
                                startActivity(new Intent(ResetPwdActivity.this, LoginActivity.class));
                                finish();

                            } else {
                                e.printStackTrace();
                                T.l(e.getMessage());
                                T.s("密码重置失败");
                            }
                        }
                    });
                } else {
                    T.s("两次输入密码不一致");


                }
            }
        }
    }


    private void submit() {
        account = mEtAccount.getText().toString();
        // "@" is tested first, so an 11-character entry that contains "@" takes the email route.
        if (!T.e(account) && account.contains("@")) {
            sendEmail();
        } else if (!T.e(account) && account.length() == 11) {
            // Reached only for an entry of exactly 11 characters; for example, a 10-character
            // entry falls through to the prompt below.
            sendSMS();
        } else {
            T.s("请输入注册手机号或邮箱");
        }

    }

    private void sendSMS() {
        // initNext runs only on success, so a failed send leaves the user on the first step.
        AVUser.requestPasswordResetBySmsCodeInBackground(account, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    //发送短信成功
                    initNext();
                } else {
                    //发送短信失败
                    T.l(e.getMessage());
                    T.s("发送短信失败");
                }
            }
        });
    }

    /**
     * 发送短信成功后布局切换
     */
    private void initNext() {
        mLlContainer1.setVisibility(View.GONE);
        mLlContainer2.setVisibility(View.VISIBLE);
        // time holds 60 here, either from its initializer or from the handler's last reset, so the
        // countdown starts at 60.
        mSendcodeHandler.sendEmptyMessage(1);
    }

    int time = 60;
    private Handler mSendcodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the seconds left, decrements time and reposts after 1000 ms. When
            // time reaches 0 the button is re-enabled and time goes back to 60 for the next send.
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
     * 邮箱发送密码重置邮件
     */
    private void sendEmail() {
        // The account text is passed as the email address for the reset request.
        AVUser.requestPasswordResetInBackground(account,
                new RequestPasswordResetCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            initEmailNext();
                        } else {
                            T.l(e.getMessage());
                            T.s("发送邮件失败");
                        }
                    }
                });
    }


    /**
     * 发送重置邮件成功后切换布局并登出
     */
    private void initEmailNext() {
        mLlContainer1.setVisibility(View.GONE);
        mLlContainer3.setVisibility(View.VISIBLE);
        // Logs out any current session once the email is sent, so the next step through tv_next3
        // opens LoginActivity with no signed-in user.
        AVUser.logOut();
    }

}
