/*
 * Attaches and detaches the twelve views that AtUserSuggestionActivity uses. The constructor looks
 * each one up by its resource id in source and assigns it to the matching field. unbind sets every
 * one of those fields back to null. The object can be unbound only once.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.chat.view.LetterView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

public class AtUserSuggestionActivity_ViewBinding<T extends AtUserSuggestionActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AtUserSuggestionActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has a different type. The
    // quoted field name is used in that error message.
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", FrameLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mRecycerview = Utils.findRequiredViewAsType(source, R.id.recycerview, "field 'mRecycerview'", RecyclerView.class);
    target.mLetterview = Utils.findRequiredViewAsType(source, R.id.letterview, "field 'mLetterview'", LetterView.class);
    target.mContactContainer = Utils.findRequiredViewAsType(source, R.id.contact_container, "field 'mContactContainer'", RelativeLayout.class);
    target.mSearchRecyclerview = Utils.findRequiredViewAsType(source, R.id.search_recyclerview, "field 'mSearchRecyclerview'", PullToRefreshRecyclerView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'mEditText'", EditText.class);
    target.mBtnConfirmSearch = Utils.findRequiredViewAsType(source, R.id.btn_confirm_search, "field 'mBtnConfirmSearch'", AppCompatButton.class);
    target.mSearchContainer = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'mSearchContainer'", LinearLayout.class);
    target.mActivityAtUserSuggestion = Utils.findRequiredViewAsType(source, R.id.activity_at_user_suggestion, "field 'mActivityAtUserSuggestion'", LinearLayout.class);
    target.mIvSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'mIvSearch'", ImageView.class);
    target.mBtnSearch = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'mBtnSearch'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvBack = null;
    target.mTvTitle = null;
    target.mRecycerview = null;
    target.mLetterview = null;
    target.mContactContainer = null;
    target.mSearchRecyclerview = null;
    target.mEditText = null;
    target.mBtnConfirmSearch = null;
    target.mSearchContainer = null;
    target.mActivityAtUserSuggestion = null;
    target.mIvSearch = null;
    target.mBtnSearch = null;

    // Dropping the target reference lets the activity be collected and marks this binding as used
    // up.
    this.target = null;
  }
}
