/*
 * Looks up the views ptr_search and ll_placeholder in the root view passed to the constructor,
 * checks that they are a PullToRefreshListView and a LinearLayout, and stores them in the figure
 * search fragment's package-visible fields. unbind sets both fields and the held target to null,
 * so calling unbind a second time throws.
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

public class FigureSerachFragment_ViewBinding<T extends FigureSerachFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FigureSerachFragment_ViewBinding(T target, View source) {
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
