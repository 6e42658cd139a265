/*
 * Connects each view field of LoginActivity to the view with the matching id inside a root view,
 * and clears those fields again on unbind. The constructor looks up every field through
 * Utils.findRequiredViewAsType, which fails with a message naming the field if a view is missing
 * or of the wrong type. unbind nulls the same fields and the stored target, so it may run only
 * once per binding.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.LoginView;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * Kept until unbind; a null value afterwards marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mEtAccount'", EditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mEtPwd'", EditText.class);
    target.mTvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'mTvLogin'", TextView.class);
    target.mTvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'mTvRegister'", TextView.class);
    target.mTvForgetpwd = Utils.findRequiredViewAsType(source, R.id.tv_forgetpwd, "field 'mTvForgetpwd'", TextView.class);
    target.mIvQq = Utils.findRequiredViewAsType(source, R.id.iv_qq, "field 'mIvQq'", ImageView.class);
    target.mIvWeibo = Utils.findRequiredViewAsType(source, R.id.iv_weibo, "field 'mIvWeibo'", ImageView.class);
    target.mIvWeixin = Utils.findRequiredViewAsType(source, R.id.iv_weixin, "field 'mIvWeixin'", ImageView.class);
    target.mLoginview = Utils.findRequiredViewAsType(source, R.id.loginview, "field 'mLoginview'", LoginView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvClose = null;
    target.mTvTitle = null;
    target.mEtAccount = null;
    target.mEtPwd = null;
    target.mTvLogin = null;
    target.mTvRegister = null;
    target.mTvForgetpwd = null;
    target.mIvQq = null;
    target.mIvWeibo = null;
    target.mIvWeixin = null;
    target.mLoginview = null;

    this.target = null;
  }
}
