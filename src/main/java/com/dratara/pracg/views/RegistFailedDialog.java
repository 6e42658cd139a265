/*
 * Dialog shown after a failed sign-up that picks its message from the error code and offers two
 * buttons. Either button closes the dialog and finishes the hosting activity, and the
 * reset-password button also starts ResetPwdActivity first.
 */
package com.dratara.pracg.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.ResetPwdActivity;

/*
* @Description:注册失败（手机号或邮箱已被注册）时提示去登录或找回密码
*/
public class RegistFailedDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private TextView mTvContent;

    public RegistFailedDialog(Context context, Activity activity) {
        super(context);
        mActivity = activity;
        setContentView(R.layout.dialog_regist_failed);
        mTvContent = (TextView) findViewById(R.id.tv_regist_failed);
        findViewById(R.id.btn_regist_login).setOnClickListener(this);
        findViewById(R.id.btn_regist_resetpwd).setOnClickListener(this);
    }

    /**
     * 214: 手机号已被注册；AVException.EMAIL_TAKEN: 邮箱已被注册
     */
    public void setContentByErrorCode(int code) {
        // Any code other than EMAIL_TAKEN gets the phone-number message.
        if (code == AVException.EMAIL_TAKEN) {
            mTvContent.setText("该邮箱已被注册，可以直接登录");
        } else {
            mTvContent.setText("该手机号已被注册，可以直接登录");
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // 注册页由登录页打开，关闭它即回到登录页
        if (v.getId() == R.id.btn_regist_resetpwd) {
            // Started before finish() so it opens from this activity while it is still alive.
            mActivity.startActivity(new Intent(mActivity, ResetPwdActivity.class));
        }
        mActivity.finish();
    }
}
