/*
 * Binds the four QQ and WeChat views of BindSNSAccountActivity into its fields and clears them
 * again. The constructor fills the target's fields from the source view. unbind nulls those fields
 * and the stored target, so calling it a second time throws IllegalStateException.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

public class BindSNSAccountActivity_ViewBinding<T extends BindSNSAccountActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BindSNSAccountActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.mBtnQq = Utils.findRequiredViewAsType(source, R.id.btn_qq, "field 'mBtnQq'", Button.class);
    target.mTvQq = Utils.findRequiredViewAsType(source, R.id.tv_qq, "field 'mTvQq'", TextView.class);
    target.mBtnWechat = Utils.findRequiredViewAsType(source, R.id.btn_wechat, "field 'mBtnWechat'", Button.class);
    target.mTvWechat = Utils.findRequiredViewAsType(source, R.id.tv_wechat, "field 'mTvWechat'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnQq = null;
    target.mTvQq = null;
    target.mBtnWechat = null;
    target.mTvWechat = null;

    this.target = null;
  }
}
