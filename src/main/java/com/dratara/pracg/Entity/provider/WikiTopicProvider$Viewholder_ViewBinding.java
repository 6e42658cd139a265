/*
 * Connects each view field of WikiTopicProvider.Viewholder to its view in the topic item layout
 * and releases them on unbind. The constructor resolves fifteen ids below the source view and
 * stores each typed result in the holder. Unbind sets those same fields and then its own target to
 * null, so calling it twice throws.
 */
package com.dratara.pracg.Entity.provider;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class WikiTopicProvider$Viewholder_ViewBinding<T extends WikiTopicProvider.Viewholder> implements Unbinder {
  /**
   * Holder being bound; null after unbind, which the guard in unbind relies on.
   */
  protected T target;

  @UiThread
  public WikiTopicProvider$Viewholder_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class fails with an exception
    // that names the quoted field, so the layout and holder must match.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvWrite = Utils.findRequiredViewAsType(source, R.id.tv_write, "field 'mTvWrite'", TextView.class);
    target.mLlHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'mLlHeader'", LinearLayout.class);
    target.mIvTopicAlbum = Utils.findRequiredViewAsType(source, R.id.iv_topic_album, "field 'mIvTopicAlbum'", ImageView.class);
    target.mIvUserCircle = Utils.findRequiredViewAsType(source, R.id.iv_user_circle, "field 'mIvUserCircle'", CircleImageView.class);
    target.mTvUserCircle = Utils.findRequiredViewAsType(source, R.id.tv_user_circle, "field 'mTvUserCircle'", TextView.class);
    target.mTvTimeCircle = Utils.findRequiredViewAsType(source, R.id.tv_time_circle, "field 'mTvTimeCircle'", TextView.class);
    target.mIvCommentCircle = Utils.findRequiredViewAsType(source, R.id.iv_comment_circle, "field 'mIvCommentCircle'", ImageView.class);
    target.mIvLikeCircle = Utils.findRequiredViewAsType(source, R.id.iv_like_circle, "field 'mIvLikeCircle'", ImageView.class);
    target.mIvCollectCircle = Utils.findRequiredViewAsType(source, R.id.iv_collect_circle, "field 'mIvCollectCircle'", ImageView.class);
    target.mIvShareCircle = Utils.findRequiredViewAsType(source, R.id.iv_share_circle, "field 'mIvShareCircle'", ImageView.class);
    target.mTvAllcomment = Utils.findRequiredViewAsType(source, R.id.tv_allcomment, "field 'mTvAllcomment'", TextView.class);
    // The last three fields keep the holder's underscore names exactly, since the assignments go
    // straight to those fields.
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_nodata = Utils.findRequiredViewAsType(source, R.id.tv_nodata, "field 'tv_nodata'", TextView.class);
    // ll_content is the block the provider hides when a topic is empty, with tv_nodata shown in
    // its place.
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means this binding was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mTvWrite = null;
    target.mLlHeader = null;
    target.mIvTopicAlbum = null;
    target.mIvUserCircle = null;
    target.mTvUserCircle = null;
    target.mTvTimeCircle = null;
    target.mIvCommentCircle = null;
    target.mIvLikeCircle = null;
    target.mIvCollectCircle = null;
    target.mIvShareCircle = null;
    target.mTvAllcomment = null;
    target.tv_content = null;
    target.tv_nodata = null;
    target.ll_content = null;

    // Clearing the target releases the holder and makes any further unbind throw.
    this.target = null;
  }
}
