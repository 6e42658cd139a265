/*
 * Binds and releases the two views of the search header holder. The constructor looks up the
 * history-delete row and the history flow layout by ID, each required and type-checked. unbind
 * nulls both fields and the target, so a second call throws IllegalStateException.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.FlowLayout;

public class MainSearchActivity$ViewHolder_ViewBinding<T extends MainSearchActivity.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MainSearchActivity$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.llDeleteHistory = Utils.findRequiredViewAsType(source, R.id.ll_delete_history, "field 'llDeleteHistory'", LinearLayout.class);
    target.flSearch = Utils.findRequiredViewAsType(source, R.id.fl_search, "field 'flSearch'", FlowLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llDeleteHistory = null;
    target.flSearch = null;

    this.target = null;
  }
}
