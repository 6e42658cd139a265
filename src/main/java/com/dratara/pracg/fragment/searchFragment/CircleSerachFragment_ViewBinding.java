/*
 * Connects a CircleSerachFragment to its layout by looking up ptr_search and ll_placeholder in the
 * source view and assigning them to the fragment. ButterKnife's findRequiredViewAsType fails when
 * a view is absent or of another type.
 */
package com.dratara.pracg.fragment.searchFragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

public class CircleSerachFragment_ViewBinding<T extends CircleSerachFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CircleSerachFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.ptrSearch = Utils.findRequiredViewAsType(source, R.id.ptr_search, "field 'ptrSearch'", PullToRefreshListView.class);
    target.llPlaceholder = Utils.findRequiredViewAsType(source, R.id.ll_placeholder, "field 'llPlaceholder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind nulls the two views and the target. A second call sees the null target and throws
    // IllegalStateException.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ptrSearch = null;
    target.llPlaceholder = null;

    this.target = null;
  }
}
