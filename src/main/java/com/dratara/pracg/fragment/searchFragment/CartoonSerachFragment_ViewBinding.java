/*
 * Connects a CartoonSerachFragment to its layout: the constructor looks up ptr_search and
 * ll_placeholder in the source view and assigns them to the fragment's fields. ButterKnife's
 * findRequiredViewAsType fails if either view is missing or of another type.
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

public class CartoonSerachFragment_ViewBinding<T extends CartoonSerachFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CartoonSerachFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.ptrSearch = Utils.findRequiredViewAsType(source, R.id.ptr_search, "field 'ptrSearch'", PullToRefreshListView.class);
    target.llPlaceholder = Utils.findRequiredViewAsType(source, R.id.ll_placeholder, "field 'llPlaceholder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once. It clears both view fields and the target, and a second call finds
    // target null and throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ptrSearch = null;
    target.llPlaceholder = null;

    this.target = null;
  }
}
