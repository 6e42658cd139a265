/*
 * Binds the three views of a SearchGalleryActivity into its fields and releases them again. The
 * constructor looks each view up by id under the given root view, and unbind clears those fields
 * and the stored target. Because the target is cleared, a second unbind call throws.
 */
package com.dratara.pracg.activity.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

public class SearchGalleryActivity_ViewBinding<T extends SearchGalleryActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchGalleryActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is absent or the view has
    // another type, so a layout missing any of these ids fails here.
    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEtSearch'", EditText.class);
    target.mLlCancle = Utils.findRequiredViewAsType(source, R.id.ll_cancle, "field 'mLlCancle'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycerview, "field 'mRecyclerView'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtSearch = null;
    target.mLlCancle = null;
    target.mRecyclerView = null;

    this.target = null;
  }
}
