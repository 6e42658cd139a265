/*
 * Ties the whole-search fragment's list and placeholder fields to the views with ids ptr_search
 * and ll_placeholder inside the given root view, checking the type of each view it finds. unbind
 * nulls both fields and the stored target; calling unbind again throws, because the target is then
 * null.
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

public class WholeFragment_ViewBinding<T extends WholeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public WholeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.ptrSearch = Utils.findRequiredViewAsType(source, R.id.ptr_search, "field 'ptrSearch'", PullToRefreshListView.class);
    target.llPlaceholder = Utils.findRequiredViewAsType(source, R.id.ll_placeholder, "field 'llPlaceholder'", LinearLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ptrSearch = null;
    target.llPlaceholder = null;

    this.target = null;
  }
}
