/*
 * Fills every view field of a MyCollectTopicAdapter.MyViewHolder from its row layout and clears
 * them again on request. The constructor looks up each field's id inside the source view and casts
 * the result to the field's declared class, so an inflated layout must contain all of these ids
 * with matching widget types. unbind() then sets every one of those fields to null and drops the
 * holder reference. The class is one-shot: after unbind() a second call fails instead of silently
 * doing nothing.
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

public class MyCollectTopicAdapter$MyViewHolder_ViewBinding<T extends MyCollectTopicAdapter.MyViewHolder> implements Unbinder {
  /**
   * Holder whose fields this binding writes; it stays set from construction until unbind(), and
   * null here marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Must run on the UI thread because it reads the view hierarchy; source is the row's root view,
   * in which every id below is searched.
   */
  @UiThread
  public MyCollectTopicAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException that names the field when the id is
    // absent from source or the view found is not of the requested class, so a layout missing any
    // of these ids fails here.
    target.mTvTitleCircle = Utils.findRequiredViewAsType(source, R.id.tv_title_circle, "field 'mTvTitleCircle'", TextView.class);
    target.mTvContentCircle = Utils.findRequiredViewAsType(source, R.id.tv_content_circle, "field 'mTvContentCircle'", TextView.class);
    target.mIvContentCircle = Utils.findRequiredViewAsType(source, R.id.iv_content_circle, "field 'mIvContentCircle'", ImageView.class);
    target.mIvUserCircle = Utils.findRequiredViewAsType(source, R.id.iv_user_circle, "field 'mIvUserCircle'", CircleImageView.class);
    target.mTvUserCircle = Utils.findRequiredViewAsType(source, R.id.tv_user_circle, "field 'mTvUserCircle'", TextView.class);
    target.mTvTimeCircle = Utils.findRequiredViewAsType(source, R.id.tv_time_circle, "field 'mTvTimeCircle'", TextView.class);
    target.mIvCommentCircle = Utils.findRequiredViewAsType(source, R.id.iv_comment_circle, "field 'mIvCommentCircle'", ImageView.class);
    target.mIvLikeCircle = Utils.findRequiredViewAsType(source, R.id.iv_like_circle, "field 'mIvLikeCircle'", ImageView.class);
    target.mIvCollectCircle = Utils.findRequiredViewAsType(source, R.id.iv_collect_circle, "field 'mIvCollectCircle'", ImageView.class);
    target.mIvShareCircle = Utils.findRequiredViewAsType(source, R.id.iv_share_circle, "field 'mIvShareCircle'", ImageView.class);
    // The view with id mView is bound as a LinearLayout, so that id must sit on a LinearLayout in
    // the row layout.
    target.mView = Utils.findRequiredViewAsType(source, R.id.mView, "field 'mView'", LinearLayout.class);
    target.mIvEssence = Utils.findRequiredViewAsType(source, R.id.iv_essence, "field 'mIvEssence'", ImageView.class);
    target.mIvIsTop = Utils.findRequiredViewAsType(source, R.id.iv_istop, "field 'mIvIsTop'", ImageView.class);
    target.mTvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'mTvCommentCount'", TextView.class);
    target.mLlComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'mLlComment'", LinearLayout.class);
    target.mTvCollectCount = Utils.findRequiredViewAsType(source, R.id.tv_collect_count, "field 'mTvCollectCount'", TextView.class);
    target.mLlCollect = Utils.findRequiredViewAsType(source, R.id.ll_collect, "field 'mLlCollect'", LinearLayout.class);
    target.mTvAdmireCount = Utils.findRequiredViewAsType(source, R.id.tv_admire_count, "field 'mTvAdmireCount'", TextView.class);
    target.mLlAdmire = Utils.findRequiredViewAsType(source, R.id.ll_admire, "field 'mLlAdmire'", LinearLayout.class);
  }

  /**
   * Annotated CallSuper, so any override must call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() lands here because the end of the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitleCircle = null;
    target.mTvContentCircle = null;
    target.mIvContentCircle = null;
    target.mIvUserCircle = null;
    target.mTvUserCircle = null;
    target.mTvTimeCircle = null;
    target.mIvCommentCircle = null;
    target.mIvLikeCircle = null;
    target.mIvCollectCircle = null;
    target.mIvShareCircle = null;
    target.mView = null;
    target.mIvEssence = null;
    target.mIvIsTop = null;
    target.mTvCommentCount = null;
    target.mLlComment = null;
    target.mTvCollectCount = null;
    target.mLlCollect = null;
    target.mTvAdmireCount = null;
    target.mLlAdmire = null;

    // Clearing the reference last makes the null check above reject any further unbind() call.
    this.target = null;
  }
}
