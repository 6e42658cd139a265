/*
 * Connects each view field of a CircleArticleHeadProvider.VH holder to the view with the matching
 * id under a source view, and later clears those fields. The constructor does every lookup at
 * once, so a missing id or a view of the wrong class stops construction with an error that names
 * the field. unbind nulls the same fields and drops the holder, so each binding can be released
 * only once.
 */
package com.dratara.pracg.Entity.provider;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.FlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class CircleArticleHeadProvider$VH_ViewBinding<T extends CircleArticleHeadProvider.VH> implements Unbinder {
  /**
   * Holder whose fields this binding fills; set to null by unbind, which is how a second unbind
   * call is detected.
   */
  protected T target;

  @UiThread
  public CircleArticleHeadProvider$VH_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws instead of returning null, so the holder never ends up with an
    // empty field; the quoted text only serves as the field name in that error message.
    target.mIvCircleLogo = Utils.findRequiredViewAsType(source, R.id.iv_circle_logo, "field 'mIvCircleLogo'", ImageView.class);
    target.mTvCircleName = Utils.findRequiredViewAsType(source, R.id.tv_circle_name, "field 'mTvCircleName'", TextView.class);
    target.mMLlCircle = Utils.findRequiredViewAsType(source, R.id.m_ll_circle, "field 'mMLlCircle'", LinearLayout.class);
    target.mTvArticleTitle = Utils.findRequiredViewAsType(source, R.id.tv_article_title, "field 'mTvArticleTitle'", TextView.class);
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    target.mTvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'mTvAuthor'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvYear = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'mTvYear'", TextView.class);
    // The article WebView is bound like the others, so a layout that gives wv_article another
    // class fails here rather than at first use.
    target.mWvArticle = Utils.findRequiredViewAsType(source, R.id.wv_article, "field 'mWvArticle'", WebView.class);
    target.mIvLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'mIvLike'", ImageView.class);
    target.mTvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'mTvLike'", TextView.class);
    target.mLlAdmire = Utils.findRequiredViewAsType(source, R.id.ll_admire, "field 'mLlAdmire'", LinearLayout.class);
    target.mIvCollect = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'mIvCollect'", ImageView.class);
    target.mTvCollect = Utils.findRequiredViewAsType(source, R.id.tv_collect, "field 'mTvCollect'", TextView.class);
    target.mLlCollect = Utils.findRequiredViewAsType(source, R.id.ll_collect, "field 'mLlCollect'", LinearLayout.class);
    target.mMFlowLayout = Utils.findRequiredViewAsType(source, R.id.m_flow_layout, "field 'mMFlowLayout'", FlowLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind on the same binding reaches this throw, because the first call already
    // cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field lets the holder release its views, including the WebView, so the holder
    // does not keep them alive after unbinding.
    target.mIvCircleLogo = null;
    target.mTvCircleName = null;
    target.mMLlCircle = null;
    target.mTvArticleTitle = null;
    target.mIvAvatar = null;
    target.mTvAuthor = null;
    target.mTvTime = null;
    target.mTvYear = null;
    target.mWvArticle = null;
    target.mIvLike = null;
    target.mTvLike = null;
    target.mLlAdmire = null;
    target.mIvCollect = null;
    target.mTvCollect = null;
    target.mLlCollect = null;
    target.mMFlowLayout = null;

    // Cleared last, after the fields, so the null check above marks this binding as spent.
    this.target = null;
  }
}
