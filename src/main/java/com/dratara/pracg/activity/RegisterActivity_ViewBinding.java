/*
 * Connects RegisterActivity's layout to its fields and click handler. The constructor finds each
 * required view in the source view and assigns it to the matching target field. For the five
 * clickable ids it also installs a listener that calls target.onClick, and it keeps those five
 * views in fields. unbind reverses all of this: it nulls the target's fields, detaches the kept
 * listeners and clears target, so it can run only once.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.LoginView;

/**
 * T is bounded by RegisterActivity, so the same binding also serves subclasses.
 */
public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  /**
   * Null after unbind; unbind uses this to detect that the bindings were already cleared.
   */
  protected T target;

  /**
   * Kept only so that unbind can detach the listener from this clickable view.
   */
  private View view2131558546;

  private View view2131558725;

  private View view2131558726;

  private View view2131558730;

  private View view2131558731;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    view2131558546 = view;
    // DebouncingOnClickListener drops rapid repeat clicks and forwards the rest to the activity's
    // single onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are found and cast in a single call.
    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mEtAccount'", EditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mEtPwd'", EditText.class);
    target.mEtNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'mEtNickname'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_next1, "field 'mTvNext1' and method 'onClick'");
    target.mTvNext1 = Utils.castView(view, R.id.tv_next1, "field 'mTvNext1'", TextView.class);
    view2131558725 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLlContainer1 = Utils.findRequiredViewAsType(source, R.id.ll_container1, "field 'mLlContainer1'", LinearLayout.class);
    target.mTvSendcodePhone = Utils.findRequiredViewAsType(source, R.id.tv_sendcode_phone, "field 'mTvSendcodePhone'", TextView.class);
    target.mEtPhonecode = Utils.findRequiredViewAsType(source, R.id.et_phonecode, "field 'mEtPhonecode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_getcode, "field 'mTvGetcode' and method 'onClick'");
    target.mTvGetcode = Utils.castView(view, R.id.tv_getcode, "field 'mTvGetcode'", TextView.class);
    view2131558730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next2, "field 'mTvNext2' and method 'onClick'");
    target.mTvNext2 = Utils.castView(view, R.id.tv_next2, "field 'mTvNext2'", TextView.class);
    view2131558731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLlContainer2 = Utils.findRequiredViewAsType(source, R.id.ll_container2, "field 'mLlContainer2'", LinearLayout.class);
    target.mLoginview = Utils.findRequiredViewAsType(source, R.id.loginview, "field 'mLoginview'", LoginView.class);
    view = Utils.findRequiredView(source, R.id.tv_protocol, "field 'mTvProtocol' and method 'onClick'");
    target.mTvProtocol = Utils.castView(view, R.id.tv_protocol, "field 'mTvProtocol'", TextView.class);
    view2131558726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvBack = null;
    target.mEtAccount = null;
    target.mEtPwd = null;
    target.mEtNickname = null;
    target.mTvNext1 = null;
    target.mLlContainer1 = null;
    target.mTvSendcodePhone = null;
    target.mEtPhonecode = null;
    target.mTvGetcode = null;
    target.mTvNext2 = null;
    target.mLlContainer2 = null;
    target.mLoginview = null;
    target.mTvProtocol = null;

    // Removing the listeners means the views no longer hold the anonymous listeners, which
    // reference target.
    view2131558546.setOnClickListener(null);
    view2131558546 = null;
    view2131558730.setOnClickListener(null);
    view2131558730 = null;
    view2131558731.setOnClickListener(null);
    view2131558731 = null;
    view2131558726.setOnClickListener(null);
    view2131558726 = null;
    view2131558725.setOnClickListener(null);
    view2131558725 = null;

    // Cleared last, so the null check above fails on any later call.
    this.target = null;
  }
}
