/*
 * Binds the four views of a search-result row into a SearchUserAdapter.VH and clears them again.
 * The constructor looks each view up in source by id and stores it on the target. Unbind nulls the
 * same fields and drops the target.
 */
package com.dratara.pracg.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

public class SearchUserAdapter$VH_ViewBinding<T extends SearchUserAdapter.VH> implements Unbinder {
  protected T target;

  @UiThread
  public SearchUserAdapter$VH_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has the wrong type, and the message names
    // the field.
    target.mAlpha = Utils.findRequiredViewAsType(source, R.id.alpha, "field 'mAlpha'", TextView.class);
    target.mImgFriendAvatar = Utils.findRequiredViewAsType(source, R.id.img_friend_avatar, "field 'mImgFriendAvatar'", ImageView.class);
    target.mTvFriendName = Utils.findRequiredViewAsType(source, R.id.tv_friend_name, "field 'mTvFriendName'", TextView.class);
    target.user_container = Utils.findRequiredView(source, R.id.user_container, "field 'user_container'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAlpha = null;
    target.mImgFriendAvatar = null;
    target.mTvFriendName = null;
    target.user_container = null;

    this.target = null;
  }
}
