/*
 * Binds MoreCircleActivity's five views by id from the given root view and assigns them to the
 * activity's fields. unbind nulls those fields and then its own target reference. Calling unbind a
 * second time throws.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

public class MoreCircleActivity_ViewBinding<T extends MoreCircleActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MoreCircleActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception quoting the field text if the id is absent or the view
    // is of another type.
    target.ivBackHot = Utils.findRequiredViewAsType(source, R.id.iv_back_hot, "field 'ivBackHot'", ImageView.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.tpi_home_page, "field 'mIndicator'", TabLayout.class);
    target.ivSearchHot = Utils.findRequiredViewAsType(source, R.id.iv_search_hot, "field 'ivSearchHot'", ImageView.class);
    target.vpHotHomePage = Utils.findRequiredViewAsType(source, R.id.vp_hot_home_page, "field 'vpHotHomePage'", ViewPager.class);
    target.activityMain = Utils.findRequiredViewAsType(source, R.id.activity_main, "field 'activityMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBackHot = null;
    target.mIndicator = null;
    target.ivSearchHot = null;
    target.vpHotHomePage = null;
    target.activityMain = null;

    // Clearing the target is what makes the guard above catch a repeated unbind.
    this.target = null;
  }
}
