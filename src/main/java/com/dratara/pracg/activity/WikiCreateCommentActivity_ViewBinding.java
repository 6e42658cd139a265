/*
 * Connects the comment screen's fields to views found under the given root and routes taps on the
 * send view to the screen's onClick, and unbind undoes both. Every lookup is required, so a layout
 * missing one of these ids fails in the constructor instead of leaving a null field.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.FlowLayout;

public class WikiCreateCommentActivity_ViewBinding<T extends WikiCreateCommentActivity> implements Unbinder {
  protected T target;

  /**
   * Send view kept apart from the target so unbind can still detach its listener after the
   * target's fields are cleared.
   */
  private View view2131558812;

  @UiThread
  public WikiCreateCommentActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRb1 = Utils.findRequiredViewAsType(source, R.id.rb1, "field 'mRb1'", RadioButton.class);
    target.mRb2 = Utils.findRequiredViewAsType(source, R.id.rb2, "field 'mRb2'", RadioButton.class);
    target.mRb3 = Utils.findRequiredViewAsType(source, R.id.rb3, "field 'mRb3'", RadioButton.class);
    target.mRg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'mRg'", RadioGroup.class);
    target.mFlowTag = Utils.findRequiredViewAsType(source, R.id.flow_tag, "field 'mFlowTag'", FlowLayout.class);
    target.mEtContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mEtContent'", EditText.class);
    // One lookup serves both the mTvSend field and the click handler, so the description names
    // both for the error message.
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'mTvSend' and method 'onClick'");
    target.mTvSend = Utils.castView(view, R.id.tv_send, "field 'mTvSend'", TextView.class);
    view2131558812 = view;
    // The library's debouncing listener keeps rapid repeat taps from each calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRb1 = null;
    target.mRb2 = null;
    target.mRb3 = null;
    target.mRg = null;
    target.mFlowTag = null;
    target.mEtContent = null;
    target.mTvSend = null;

    view2131558812.setOnClickListener(null);
    view2131558812 = null;

    this.target = null;
  }
}
