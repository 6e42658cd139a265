/*
 * Connects a mention-row ViewHolder to the views inside its inflated layout, and later disconnects
 * them. The constructor looks up each view in source by resource id, checks it against the field's
 * declared type and stores it on the target. unbind sets each of those fields back to null and
 * then drops the target itself. The two calls pair up: construct once, then unbind at most once,
 * because a second unbind finds the target already null and throws.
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

public class MessageAtInArticleProvider$ViewHolder_ViewBinding<T extends MessageAtInArticleProvider.ViewHolder>
    implements Unbinder {
  /**
   * Held only between construction and unbind; unbind uses its null state to detect a repeated
   * call.
   */
  protected T target;

  @UiThread
  public MessageAtInArticleProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type fails here rather than
    // later at bind time. The quoted field name only identifies which binding failed.
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'",
        CircleImageView.class);
    target.mTvOperateUsername =
        Utils.findRequiredViewAsType(source, R.id.tv_operate_username, "field 'mTvOperateUsername'",
            TextView.class);
    target.mTvCreatetime =
        Utils.findRequiredViewAsType(source, R.id.tv_createtime, "field 'mTvCreatetime'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'",
        TextView.class);
    target.mTvArticleUsername =
        Utils.findRequiredViewAsType(source, R.id.tv_article_username, "field 'mTvArticleUsername'",
            TextView.class);
    target.mTvArticleTitle =
        Utils.findRequiredViewAsType(source, R.id.tv_article_title, "field 'mTvArticleTitle'",
            TextView.class);
    target.mLlComment =
        Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'mLlComment'", LinearLayout.class);
    target.mLlArticle =
        Utils.findRequiredViewAsType(source, R.id.ll_article, "field 'mLlArticle'", LinearLayout.class);
    target.ll_operateuser =
        Utils.findRequiredViewAsType(source, R.id.ll_operateuser, "field 'll_operateuser'",
            LinearLayout.class);
    target.mBtnReply =
        Utils.findRequiredViewAsType(source, R.id.btn_reply, "field 'mBtnReply'", AppCompatButton.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    this.target = null;
  }
}
