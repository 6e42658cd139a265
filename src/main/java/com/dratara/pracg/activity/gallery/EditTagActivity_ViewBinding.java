/*
 * Binds EditTagActivity's two annotated fields to views found in the given source view, and unbind
 * sets both to null.
 */
package com.dratara.pracg.activity.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

public class EditTagActivity_ViewBinding<T extends EditTagActivity> implements Unbinder {
  protected T target;

  @UiThread
  public EditTagActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mFlBack = Utils.findRequiredViewAsType(source, R.id.fl_back, "field 'mFlBack'", FrameLayout.class);
    target.mBtnAddTag = Utils.findRequiredViewAsType(source, R.id.btn_add_tag, "field 'mBtnAddTag'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is cleared after the first unbind, so calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFlBack = null;
    target.mBtnAddTag = null;

    this.target = null;
  }
}
