/*
 * Binds six views of CircleArticleActivity2017 into its fields and clears them on unbind: the back
 * frame, the share and comment icons, the comment count text, the pull-to-refresh list and the
 * root layout. The constructor must run before the activity reads any of these fields. unbind
 * nulls each field and the stored target, so a second call throws IllegalStateException.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

public class CircleArticleActivity2017_ViewBinding<T extends CircleArticleActivity2017> implements Unbinder {
  protected T target;

  @UiThread
  public CircleArticleActivity2017_ViewBinding(T target, View source) {
    this.target = target;

    // Each field is found by id in the source view and cast to the given class; a missing view or
    // a wrong type throws at once, naming the field.
    target.mIvCircleArticleBack = Utils.findRequiredViewAsType(source, R.id.iv_circle_article_back, "field 'mIvCircleArticleBack'", FrameLayout.class);
    target.mIvCircleArticleShare = Utils.findRequiredViewAsType(source, R.id.iv_circle_article_share, "field 'mIvCircleArticleShare'", ImageView.class);
    target.mIvComment = Utils.findRequiredViewAsType(source, R.id.iv_comment, "field 'mIvComment'", ImageView.class);
    target.mIvCommentCount = Utils.findRequiredViewAsType(source, R.id.iv_comment_count, "field 'mIvCommentCount'", TextView.class);
    target.mRecycerview = Utils.findRequiredViewAsType(source, R.id.recycerview, "field 'mRecycerview'", PullToRefreshRecyclerView.class);
    target.mActivityCircleArticle2017 = Utils.findRequiredViewAsType(source, R.id.activity_circle_article2017, "field 'mActivityCircleArticle2017'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and that is reported instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvCircleArticleBack = null;
    target.mIvCircleArticleShare = null;
    target.mIvComment = null;
    target.mIvCommentCount = null;
    target.mRecycerview = null;
    target.mActivityCircleArticle2017 = null;

    this.target = null;
  }
}
