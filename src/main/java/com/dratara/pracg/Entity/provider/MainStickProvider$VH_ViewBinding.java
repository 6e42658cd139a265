/*
 * Binds each view field of a MainStickProvider.VH to its view inside the item layout, and clears
 * those fields again on unbind. The constructor looks up every id under the source view and writes
 * each result straight into the holder's package-visible fields. Unbind nulls the same fields and
 * then the stored target, so a second call to unbind throws instead of silently succeeding.
 */
package com.dratara.pracg.Entity.provider;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainStickProvider$VH_ViewBinding<T extends MainStickProvider.VH> implements Unbinder {
  /**
   * Holder being bound. The constructor sets it and unbind resets it to null, which is how a
   * repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public MainStickProvider$VH_ViewBinding(T target, View source) {
    this.target = target;

    // The lookup fails with an exception naming the quoted field if the id is absent under source
    // or the view is not of the requested class.
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", CircleImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // Dividers and the clickable row only need to be a View, so the untyped lookup is used. It
    // still fails if the id is missing.
    target.mDivier = Utils.findRequiredView(source, R.id.divier, "field 'mDivier'");
    target.mll = Utils.findRequiredView(source, R.id.ll, "field 'mll'");
    target.mTv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'mTv1'", TextView.class);
    target.mDv1 = Utils.findRequiredView(source, R.id.dv1, "field 'mDv1'");
    target.mTv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'mTv2'", TextView.class);
    target.mDv2 = Utils.findRequiredView(source, R.id.dv2, "field 'mDv2'");
    target.mTv3 = Utils.findRequiredViewAsType(source, R.id.tv3, "field 'mTv3'", TextView.class);
    target.mDv3 = Utils.findRequiredView(source, R.id.dv3, "field 'mDv3'");
    target.mTv4 = Utils.findRequiredViewAsType(source, R.id.tv4, "field 'mTv4'", TextView.class);
    target.mDv4 = Utils.findRequiredView(source, R.id.dv4, "field 'mDv4'");
    target.mIvSortOrder = Utils.findRequiredViewAsType(source, R.id.iv_sort_order, "field 'mIvSortOrder'", ImageView.class);
    target.mLlSortbar = Utils.findRequiredViewAsType(source, R.id.ll_sortbar, "field 'mLlSortbar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran once for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvIcon = null;
    target.mTvTitle = null;
    target.mDivier = null;
    target.mll = null;
    target.mTv1 = null;
    target.mDv1 = null;
    target.mTv2 = null;
    target.mDv2 = null;
    target.mTv3 = null;
    target.mDv3 = null;
    target.mTv4 = null;
    target.mDv4 = null;
    target.mIvSortOrder = null;
    target.mLlSortbar = null;

    // Dropping the target both releases the holder and arms the guard above.
    this.target = null;
  }
}
