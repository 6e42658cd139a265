/*
 * Looks up each of the ten child views of a message row by resource id and stores it in the
 * matching field of a MessageNoParentProvider.ViewHolder, then clears those fields again in
 * unbind. The constructor must run before unbind, because unbind works on the target it stores. A
 * second unbind call throws, because the first one sets the target to null.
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

public class MessageNoParentProvider$ViewHolder_ViewBinding<T extends MessageNoParentProvider.ViewHolder> implements Unbinder {
  /**
   * Holder whose fields this class fills. It is set to null at the end of unbind, and that null is
   * what marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public MessageNoParentProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if the id is missing from source or
    // the view is not of the given class. So the inflated layout must contain all ten ids with
    // matching view types.
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    target.mTvOperateUsername = Utils.findRequiredViewAsType(source, R.id.tv_operate_username, "field 'mTvOperateUsername'", TextView.class);
    target.mTvCreatetime = Utils.findRequiredViewAsType(source, R.id.tv_createtime, "field 'mTvCreatetime'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvArticleUsername = Utils.findRequiredViewAsType(source, R.id.tv_article_username, "field 'mTvArticleUsername'", TextView.class);
    target.mTvArticleTitle = Utils.findRequiredViewAsType(source, R.id.tv_article_title, "field 'mTvArticleTitle'", TextView.class);
    target.mLlComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'mLlComment'", LinearLayout.class);
    target.mLlArticle = Utils.findRequiredViewAsType(source, R.id.ll_article, "field 'mLlArticle'", LinearLayout.class);
    target.ll_operateuser = Utils.findRequiredViewAsType(source, R.id.ll_operateuser, "field 'll_operateuser'", LinearLayout.class);
    target.mBtnReply = Utils.findRequiredViewAsType(source, R.id.btn_reply, "field 'mBtnReply'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind, since the first call leaves this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every view field drops the holder's references to the inflated views.
    target.mIvAvatar = null;
    target.mTvOperateUsername = null;
    target.mTvCreatetime = null;
    target.mTvContent = null;
    target.mTvArticleUsername = null;
    target.mTvArticleTitle = null;
    target.mLlComment = null;
    target.mLlArticle = null;
    target.ll_operateuser = null;
    target.mBtnReply = null;

    // Cleared last so that a later unbind call hits the guard above.
    this.target = null;
  }
}
