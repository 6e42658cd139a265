/*
 * Looks up the thirteen child views of a reply-message row by resource id and stores each in the
 * matching field of a MessageWithParentProvider.ViewHolder. Compared with the top-level row, it
 * adds the parent-comment views tv_parent_user, tv_parent_content and ll_parent. unbind nulls
 * every field and then the target, so it can run only once per constructor call; a second call
 * throws.
 */
package com.dratara.pracg.Entity.provider.Message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessageWithParentProvider$ViewHolder_ViewBinding<T extends MessageWithParentProvider.ViewHolder> implements Unbinder {
  /**
   * Holder being bound. A null value here means the bindings were already cleared.
   */
  protected T target;

  @UiThread
  public MessageWithParentProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent from source or has another
    // view type. So message_withparent_layout must provide all thirteen ids.
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    target.mTvOperateUsername = Utils.findRequiredViewAsType(source, R.id.tv_operate_username, "field 'mTvOperateUsername'", TextView.class);
    target.mTvCreatetime = Utils.findRequiredViewAsType(source, R.id.tv_createtime, "field 'mTvCreatetime'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvParentUser = Utils.findRequiredViewAsType(source, R.id.tv_parent_user, "field 'mTvParentUser'", TextView.class);
    target.mTvParentContent = Utils.findRequiredViewAsType(source, R.id.tv_parent_content, "field 'mTvParentContent'", TextView.class);
    target.mTvArticleUsername = Utils.findRequiredViewAsType(source, R.id.tv_article_username, "field 'mTvArticleUsername'", TextView.class);
    target.mTvArticleTitle = Utils.findRequiredViewAsType(source, R.id.tv_article_title, "field 'mTvArticleTitle'", TextView.class);
    target.mLlComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'mLlComment'", LinearLayout.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.mLlArticle = Utils.findRequiredViewAsType(source, R.id.ll_article, "field 'mLlArticle'", LinearLayout.class);
    target.mBtnReply = Utils.findRequiredViewAsType(source, R.id.btn_reply, "field 'mBtnReply'", AppCompatButton.class);
    target.ll_operateuser = Utils.findRequiredViewAsType(source, R.id.ll_operateuser, "field 'll_operateuser'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind sets this.target to null, so any repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Releases each view reference so the holder no longer pins the inflated row.
    target.mIvAvatar = null;
    target.mTvOperateUsername = null;
    target.mTvCreatetime = null;
    target.mTvContent = null;
    target.mTvParentUser = null;
    target.mTvParentContent = null;
    target.mTvArticleUsername = null;
    target.mTvArticleTitle = null;
    target.mLlComment = null;
    target.ll_parent = null;
    target.mLlArticle = null;
    target.mBtnReply = null;
    target.ll_operateuser = null;

    // Done last so that the null check above catches later calls.
    this.target = null;
  }
}
