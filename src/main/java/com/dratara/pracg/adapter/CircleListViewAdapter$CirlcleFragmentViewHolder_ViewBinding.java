/*
 * Looks up each view of one list row by resource id and stores it in the matching field of the
 * row's view holder, then clears those fields again on unbind. The constructor must run on the UI
 * thread with the inflated row as source. unbind can succeed only once, because it nulls target
 * and a second call finds it null and throws IllegalStateException.
 */
package com.dratara.pracg.adapter;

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

public class CircleListViewAdapter$CirlcleFragmentViewHolder_ViewBinding<T extends CircleListViewAdapter.CirlcleFragmentViewHolder> implements Unbinder {
  /**
   * Holder whose fields get filled; it is set to null by unbind, and that null is how a repeated
   * unbind is detected.
   */
  protected T target;

  @UiThread
  public CircleListViewAdapter$CirlcleFragmentViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if source has no view with this id or the view is not of the
    // given class; the quoted text names the field in that failure message.
    target.tvTitleCircle = Utils.findRequiredViewAsType(source, R.id.tv_title_circle, "field 'tvTitleCircle'", TextView.class);
    target.tvContentCircle = Utils.findRequiredViewAsType(source, R.id.tv_content_circle, "field 'tvContentCircle'", TextView.class);
    target.ivContentCircle = Utils.findRequiredViewAsType(source, R.id.iv_content_circle, "field 'ivContentCircle'", ImageView.class);
    target.ivUserCircle = Utils.findRequiredViewAsType(source, R.id.iv_user_circle, "field 'ivUserCircle'", CircleImageView.class);
    target.tvUserCircle = Utils.findRequiredViewAsType(source, R.id.tv_user_circle, "field 'tvUserCircle'", TextView.class);
    target.tvTimeCircle = Utils.findRequiredViewAsType(source, R.id.tv_time_circle, "field 'tvTimeCircle'", TextView.class);
    target.ivCommentCircle = Utils.findRequiredViewAsType(source, R.id.iv_comment_circle, "field 'ivCommentCircle'", ImageView.class);
    target.ivLikeCircle = Utils.findRequiredViewAsType(source, R.id.iv_like_circle, "field 'ivLikeCircle'", ImageView.class);
    target.ivCollectCircle = Utils.findRequiredViewAsType(source, R.id.iv_collect_circle, "field 'ivCollectCircle'", ImageView.class);
    target.ivShareCircle = Utils.findRequiredViewAsType(source, R.id.iv_share_circle, "field 'ivShareCircle'", ImageView.class);
    target.mIvEssence = Utils.findRequiredViewAsType(source, R.id.m_iv_essence, "field 'mIvEssence'", ImageView.class);
    target.mIvIsTop = Utils.findRequiredViewAsType(source, R.id.m_iv_istop, "field 'mIvIsTop'", ImageView.class);
    // The view with id rl_bottom must be a LinearLayout in the row layout, or this lookup fails.
    target.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards the one-shot rule: after the first unbind the target reference is gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field drops the holder's references to the row's views, so they are not held
    // through the holder after unbinding.
    target.tvTitleCircle = null;
    target.tvContentCircle = null;
    target.ivContentCircle = null;
    target.ivUserCircle = null;
    target.tvUserCircle = null;
    target.tvTimeCircle = null;
    target.ivCommentCircle = null;
    target.ivLikeCircle = null;
    target.ivCollectCircle = null;
    target.ivShareCircle = null;
    target.mIvEssence = null;
    target.mIvIsTop = null;
    target.rl_bottom = null;

    this.target = null;
  }
}
