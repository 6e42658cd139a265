/*
 * Binds the six view fields of a MentionMyGalleryActivity.VH to the views inside one album item
 * layout, and clears them again. The constructor looks up each id under the source view and casts
 * it to the field's widget type. unbind nulls every field and drops the target, so it can run only
 * once per binding.
 */
package com.dratara.pracg.activity.gallery.mygallery;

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

public class MentionMyGalleryActivity$VH_ViewBinding<T extends MentionMyGalleryActivity.VH> implements Unbinder {
  /**
   * Holds the bound holder until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public MentionMyGalleryActivity$VH_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup fail, and the quoted field name goes
    // into that failure message.
    target.mIvAlbum = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'mIvAlbum'", ImageView.class);
    target.mTvAlbumname = Utils.findRequiredViewAsType(source, R.id.tv_albumname, "field 'mTvAlbumname'", TextView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
    target.ll_album_name = Utils.findRequiredViewAsType(source, R.id.ll_album_name, "field 'll_album_name'", LinearLayout.class);
    target.mIvCollect = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'mIvCollect'", ImageView.class);
    target.mRlCollect = Utils.findRequiredViewAsType(source, R.id.rl_collect, "field 'mRlCollect'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvAlbum = null;
    target.mTvAlbumname = null;
    target.mTvCount = null;
    target.ll_album_name = null;
    target.mIvCollect = null;
    target.mRlCollect = null;

    this.target = null;
  }
}
