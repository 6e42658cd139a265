/*
 * Binds MyPageActivity's four views by id from the given root view. unbind nulls those fields and
 * then its own target reference, and a repeated unbind throws.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

public class MyPageActivity_ViewBinding<T extends MyPageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyPageActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The field is a plain View, so the lookup needs no type check or cast.
    target.mIvBack = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack'");
    target.mIvMessage = Utils.findRequiredViewAsType(source, R.id.iv_message, "field 'mIvMessage'", ImageView.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mPullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycerview, "field 'mPullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target shows the bindings were already cleared, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvBack = null;
    target.mIvMessage = null;
    target.mIvSetting = null;
    target.mPullToRefreshRecyclerView = null;

    // Clearing the target arms the guard above for any later call.
    this.target = null;
  }
}
