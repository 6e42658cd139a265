/*
 * Attaches and detaches the activity's one bound view. The constructor finds the
 * PullToRefreshRecyclerView with id recycerview and stores it in mRecycerview. unbind clears that
 * field and the target, so a second unbind throws IllegalStateException.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

public class AnimWikiActivity_ViewBinding<T extends AnimWikiActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AnimWikiActivity_ViewBinding(T target, View source) {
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
