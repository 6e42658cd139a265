/*
 * Binds the nine view fields of LoveProvider.ViewHolder to views inside one inflated row and
 * clears them on unbind. The constructor fills every field before the holder is used.
 * ButterKnife.bind in the holder's constructor reaches this class by the holder's binary name,
 * LoveProvider$ViewHolder, plus _ViewBinding.
 */
package com.dratara.pracg.Entity.provider.Message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LoveProvider$ViewHolder_ViewBinding<T extends LoveProvider.ViewHolder> implements Unbinder {
  /**
   * The holder being filled; unbind sets this to null, which marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public LoveProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has a different type; the
    // quoted field name only labels that error.
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    target.mTvOperateUsername = Utils.findRequiredViewAsType(source, R.id.tv_operate_username, "field 'mTvOperateUsername'", TextView.class);
    target.mTvCreatetime = Utils.findRequiredViewAsType(source, R.id.tv_createtime, "field 'mTvCreatetime'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvArticleUsername = Utils.findRequiredViewAsType(source, R.id.tv_article_username, "field 'mTvArticleUsername'", TextView.class);
    target.mTvArticleTitle = Utils.findRequiredViewAsType(source, R.id.tv_article_title, "field 'mTvArticleTitle'", TextView.class);
    target.mLlArticle = Utils.findRequiredViewAsType(source, R.id.ll_article, "field 'mLlArticle'", LinearLayout.class);
    target.mLlComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'mLlComment'", LinearLayout.class);
    target.ll_operateuser = Utils.findRequiredViewAsType(source, R.id.ll_operateuser, "field 'll_operateuser'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind rather than nulling fields of a holder that is no longer tracked.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvAvatar = null;
    target.mTvOperateUsername = null;
    target.mTvCreatetime = null;
    target.mTvContent = null;
    target.mTvArticleUsername = null;
    target.mTvArticleTitle = null;
    target.mLlArticle = null;
    target.mLlComment = null;
    target.ll_operateuser = null;

    // Releases the holder so it can be collected and makes a later unbind fail at the check above.
    this.target = null;
  }
}
