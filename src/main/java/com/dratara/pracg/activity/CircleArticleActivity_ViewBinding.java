/*
 * Binds the views of a CircleArticleActivity layout to that activity's fields and later clears
 * them. The constructor looks up each required view by id under the given root view and writes it
 * into the target. unbind nulls the same fields and then drops the target reference, so each
 * binding can be unbound only once.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.DetectInputMethodView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

public class CircleArticleActivity_ViewBinding<T extends CircleArticleActivity> implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public CircleArticleActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes the field name as its description, so Butter Knife can report a missing
    // or wrongly typed view against that field; views are searched under source, not the whole
    // window.
    target.ptr = Utils.findRequiredViewAsType(source, R.id.ptr_circle_article, "field 'ptr'", PullToRefreshListView.class);
    target.rootview = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'rootview'", DetectInputMethodView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // mLlBottom is bound as a plain View, so no cast type is given.
    target.mLlBottom = Utils.findRequiredView(source, R.id.ll_bottom, "field 'mLlBottom'");
    target.mIvMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mIvMore'", ImageView.class);
    target.mEtComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'mEtComment'", EditText.class);
    target.mBtnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mBtnShare'", ImageButton.class);
    target.mBtnSendComment = Utils.findRequiredViewAsType(source, R.id.btn_sendComment, "field 'mBtnSendComment'", AppCompatButton.class);
    target.mTvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'mTvCommentCount'", TextView.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", AppCompatSeekBar.class);
    target.mTvTextsizeConfirm = Utils.findRequiredViewAsType(source, R.id.tv_textsize_confirm, "field 'mTvTextsizeConfirm'", TextView.class);
    target.mCvTextsize = Utils.findRequiredViewAsType(source, R.id.cv_textsize, "field 'mCvTextsize'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here because the first call cleared the target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ptr = null;
    target.rootview = null;
    target.mToolbar = null;
    target.mLlBottom = null;
    target.mIvMore = null;
    target.mEtComment = null;
    target.mBtnShare = null;
    target.mBtnSendComment = null;
    target.mTvCommentCount = null;
    target.mSeekbar = null;
    target.mTvTextsizeConfirm = null;
    target.mCvTextsize = null;

    // Cleared last, after all fields, so the guard above only trips once unbinding has finished.
    this.target = null;
  }
}
