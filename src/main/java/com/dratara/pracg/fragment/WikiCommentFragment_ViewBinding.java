/*
 * Links the fragment's annotated fields to views in the inflated layout by id, and
 * Utils.findRequired* throws when a required view is missing. A DebouncingOnClickListener connects
 * the new-comment bar to onClick. unbind clears every bound field and that listener, and it throws
 * if called after the bindings are already cleared.
 */
package com.dratara.pracg.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

public class WikiCommentFragment_ViewBinding<T extends WikiCommentFragment> implements Unbinder {
  protected T target;

  private View llNewCommnetView;

  @UiThread
  public WikiCommentFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mEtComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'mEtComment'", EditText.class);
    target.mIvSaveComment = Utils.findRequiredViewAsType(source, R.id.iv_save_comment, "field 'mIvSaveComment'", ImageView.class);
    target.mLlEtComment = Utils.findRequiredViewAsType(source, R.id.ll_et_comment, "field 'mLlEtComment'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_new_commnet, "field 'mLlNewCommnet' and method 'onClick'");
    target.mLlNewCommnet = Utils.castView(view, R.id.ll_new_commnet, "field 'mLlNewCommnet'", LinearLayout.class);
    // The bar view is kept in its own field so that unbind can remove its click listener.
    llNewCommnetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mPtrrecyclerview = Utils.findRequiredViewAsType(source, R.id.recycerview, "field 'mPtrrecyclerview'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call fails here instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtComment = null;
    target.mIvSaveComment = null;
    target.mLlEtComment = null;
    target.mLlNewCommnet = null;
    target.mPtrrecyclerview = null;

    llNewCommnetView.setOnClickListener(null);
    llNewCommnetView = null;


    this.target = null;
  }
}
