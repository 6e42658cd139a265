/*
 * Binds ComicWikiActivity's mRecycerview to the view with id recycerview found under a root view,
 * and clears that field again on unbind.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

public class ComicWikiActivity_ViewBinding<T extends ComicWikiActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ComicWikiActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecycerview = Utils.findRequiredViewAsType(source, R.id.recycerview, "field 'mRecycerview'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecycerview = null;

    this.target = null;
  }
}
