/*
 * Binds the caricature list's row holder to the views of an inflated row and releases them on
 * unbind; the holder's ButterKnife.bind call looks this class up by its name.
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

public class MyCaricatureCircleFragment$VH_ViewBinding<T extends MyCaricatureCircleFragment.VH> implements Unbinder {
  protected T target;

  @UiThread
  public MyCaricatureCircleFragment$VH_ViewBinding(T target, View source) {
    this.target = target;

    // These are the same ids as in the animation row, since both adapters inflate the same row
    // layout; a missing id or a wrong view type throws here.
    target.ivBanner = Utils.findRequiredViewAsType(source, R.id.iv_item_animation_circle, "field 'ivBanner'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_animation_title, "field 'tvTitle'", TextView.class);
    target.tvMemberCount = Utils.findRequiredViewAsType(source, R.id.tv_item_animation_count, "field 'tvMemberCount'", TextView.class);
    target.mView = Utils.findRequiredViewAsType(source, R.id.ll_mView, "field 'mView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBanner = null;
    target.tvTitle = null;
    target.tvMemberCount = null;
    target.mView = null;

    this.target = null;
  }
}
