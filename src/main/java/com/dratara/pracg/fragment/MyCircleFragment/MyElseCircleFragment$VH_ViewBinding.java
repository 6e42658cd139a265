/*
 * Connects the four view fields of a MyElseCircleFragment.VH to views in the row layout, and
 * releases them on unbind. The constructor fills every field at once, and unbind nulls those same
 * fields and drops the target.
 */
package com.dratara.pracg.fragment.MyCircleFragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

public class MyElseCircleFragment$VH_ViewBinding<T extends MyElseCircleFragment.VH> implements Unbinder {
  protected T target;

  @UiThread
  public MyElseCircleFragment$VH_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of the wrong type makes construction fail
    // instead of leaving a null field.
    target.ivBanner = Utils.findRequiredViewAsType(source, R.id.iv_item_animation_circle, "field 'ivBanner'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_animation_title, "field 'tvTitle'", TextView.class);
    target.tvMemberCount = Utils.findRequiredViewAsType(source, R.id.tv_item_animation_count, "field 'tvMemberCount'", TextView.class);
    target.mView = Utils.findRequiredViewAsType(source, R.id.ll_mView, "field 'mView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBanner = null;
    target.tvTitle = null;
    target.tvMemberCount = null;
    target.mView = null;

    this.target = null;
  }
}
