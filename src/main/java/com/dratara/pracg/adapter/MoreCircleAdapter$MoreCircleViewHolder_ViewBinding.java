/*
 * Wires the three view fields of a MoreCircleViewHolder to views found by id in a row view, and
 * clears them again; once unbind drops the target, a second unbind throws.
 */
package com.dratara.pracg.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

public class MoreCircleAdapter$MoreCircleViewHolder_ViewBinding<T extends MoreCircleAdapter.MoreCircleViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MoreCircleAdapter$MoreCircleViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails here if the id is missing from source or the view has another class, and
    // the quoted field name labels that error.
    target.ivItemAnimationCircle = Utils.findRequiredViewAsType(source, R.id.iv_item_animation_circle, "field 'ivItemAnimationCircle'", ImageView.class);
    target.tvItemAnimationTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_animation_title, "field 'tvItemAnimationTitle'", TextView.class);
    target.tvItemAnimationCount = Utils.findRequiredViewAsType(source, R.id.tv_item_animation_count, "field 'tvItemAnimationCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivItemAnimationCircle = null;
    target.tvItemAnimationTitle = null;
    target.tvItemAnimationCount = null;

    // Nulling target makes any later unbind call fail the check above.
    this.target = null;
  }
}
