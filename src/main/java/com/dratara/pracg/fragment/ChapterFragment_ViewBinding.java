/*
 * ButterKnife binding that assigns the fragment's pull-to-refresh recycler view from the inflated
 * layout and clears it again on unbind.
 */
package com.dratara.pracg.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

public class ChapterFragment_ViewBinding<T extends ChapterFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChapterFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is of another type.
    target.mPtrrecyclerview = Utils.findRequiredViewAsType(source, R.id.ptrrecyclerview, "field 'mPtrrecyclerview'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPtrrecyclerview = null;

    this.target = null;
  }
}
