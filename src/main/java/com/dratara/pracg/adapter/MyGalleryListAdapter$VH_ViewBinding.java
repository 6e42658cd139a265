/*
 * Connects the view fields of a MyGalleryListAdapter.VH to the views in its item layout, and
 * releases them again. The constructor looks up each required view by id, checks its type, and
 * stores it in the matching holder field. unbind clears every field and then the target, so a
 * second unbind throws IllegalStateException.
 */
package com.dratara.pracg.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

public class MyGalleryListAdapter$VH_ViewBinding<T extends MyGalleryListAdapter.VH> implements Unbinder {
  /**
   * Holder whose fields are filled; it is null after unbind, and that is how a repeated unbind is
   * detected.
   */
  protected T target;

  @UiThread
  public MyGalleryListAdapter$VH_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or belongs to another
    // view type.
    target.mIvAlbum = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'mIvAlbum'", ImageView.class);
    target.mTvAlbumname = Utils.findRequiredViewAsType(source, R.id.tv_albumname, "field 'mTvAlbumname'", TextView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
    target.ll_album_name = Utils.findRequiredViewAsType(source, R.id.ll_album_name, "field 'll_album_name'", LinearLayout.class);
    target.mIvCollect = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'mIvCollect'", ImageView.class);
    target.iv_essence = Utils.findRequiredViewAsType(source, R.id.iv_essence, "field 'iv_essence'", ImageView.class);
    target.mRlCollect = Utils.findRequiredViewAsType(source, R.id.rl_collect, "field 'mRlCollect'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvAlbum = null;
    target.mTvAlbumname = null;
    target.mTvCount = null;
    target.ll_album_name = null;
    target.mIvCollect = null;
    target.iv_essence = null;
    target.mRlCollect = null;

    this.target = null;
  }
}
