/*
 * Binds the virtual figure screen's pull-to-refresh list to the view with id recycerview and nulls
 * the field on unbind. A layout without that id fails at bind time, and unbinding twice throws.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

public class WikiVirtualFigureActivity_ViewBinding<T extends WikiVirtualFigureActivity> implements Unbinder {
  protected T target;

  @UiThread
  public WikiVirtualFigureActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecycerview = Utils.findRequiredViewAsType(source, R.id.recycerview, "field 'mRecycerview'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecycerview = null;

    this.target = null;
  }
}
