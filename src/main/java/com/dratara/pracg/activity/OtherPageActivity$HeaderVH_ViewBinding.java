/*
 * Looks up each header view by id inside a source view and stores it in the matching field of an
 * OtherPageActivity.HeaderVH, then clears those fields again on unbind. The constructor must run
 * before any bound field is read, and unbind works once per binding. Utils.findRequiredViewAsType
 * throws when an id is missing from the source view or its view has another type, naming the field
 * given in the quoted string.
 */
package com.dratara.pracg.activity;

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

public class OtherPageActivity$HeaderVH_ViewBinding<T extends OtherPageActivity.HeaderVH> implements Unbinder {
  /**
   * Holder whose fields were filled; it is set to null by unbind, which is how a repeated unbind
   * is detected.
   */
  protected T target;

  @UiThread
  public OtherPageActivity$HeaderVH_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup searches only inside source, so the ids must belong to the inflated header
    // layout passed in.
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    target.mTvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'mTvUsername'", TextView.class);
    target.mLlEditself = Utils.findRequiredViewAsType(source, R.id.ll_editself, "field 'mLlEditself'", LinearLayout.class);
    target.mTvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTvFollow'", TextView.class);
    target.mTvFollower = Utils.findRequiredViewAsType(source, R.id.tv_follower, "field 'mTvFollower'", TextView.class);
    target.mTvEditself = Utils.findRequiredViewAsType(source, R.id.tv_editself, "field 'mTvEditself'", TextView.class);
    target.mImageView3 = Utils.findRequiredViewAsType(source, R.id.imageView3, "field 'mImageView3'", ImageView.class);
    target.mIVheadbg = Utils.findRequiredViewAsType(source, R.id.iv_headbg, "field 'mIVheadbg'", ImageView.class);
    target.mLlAnime = Utils.findRequiredViewAsType(source, R.id.ll_anime, "field 'mLlAnime'", LinearLayout.class);
    target.mLlComics = Utils.findRequiredViewAsType(source, R.id.ll_comics, "field 'mLlComics'", LinearLayout.class);
    target.mLlTopic = Utils.findRequiredViewAsType(source, R.id.ll_topic, "field 'mLlTopic'", LinearLayout.class);
    target.mLlGallery = Utils.findRequiredViewAsType(source, R.id.ll_gallery, "field 'mLlGallery'", LinearLayout.class);
    target.mImageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'mImageView2'", ImageView.class);
    target.mLlGroup = Utils.findRequiredViewAsType(source, R.id.ll_group, "field 'mLlGroup'", LinearLayout.class);
    target.mLlMessage = Utils.findRequiredViewAsType(source, R.id.ll_message, "field 'mLlMessage'", LinearLayout.class);
    target.mLlFollowee = Utils.findRequiredViewAsType(source, R.id.ll_followee, "field 'mLlFollowee'", LinearLayout.class);
    target.mLlFollower = Utils.findRequiredViewAsType(source, R.id.ll_follower, "field 'mLlFollower'", LinearLayout.class);
    // view_mask is bound as a plain View, so only its presence is checked, not its type.
    target.mViewMask = Utils.findRequiredView(source, R.id.view_mask, "field 'mViewMask'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field drops the holder's references to the header views.
    target.mIvAvatar = null;
    target.mTvUsername = null;
    target.mLlEditself = null;
    target.mTvFollow = null;
    target.mTvFollower = null;
    target.mTvEditself = null;
    target.mImageView3 = null;
    target.mIVheadbg = null;
    target.mLlAnime = null;
    target.mLlComics = null;
    target.mLlTopic = null;
    target.mLlGallery = null;
    target.mImageView2 = null;
    target.mLlGroup = null;
    target.mLlMessage = null;
    target.mLlFollowee = null;
    target.mLlFollower = null;
    target.mViewMask = null;

    // Cleared last so the guard above trips on any later call.
    this.target = null;
  }
}
