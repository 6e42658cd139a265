/*
 * Fills the seven view fields of an AnimListAdapter.VH from its item view by id, and clears them
 * again on unbind. Every lookup is required and typed, so the item layout must contain each id
 * with the matching view class, or construction throws.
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

public class AnimListAdapter$VH_ViewBinding<T extends AnimListAdapter.VH> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so unbind succeeds only once per binding.
   */
  protected T target;

  @UiThread
  public AnimListAdapter$VH_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvAlbum = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'mIvAlbum'", ImageView.class);
    target.mTvWikiname = Utils.findRequiredViewAsType(source, R.id.tv_wikiname, "field 'mTvWikiname'", TextView.class);
    target.mTvAuthorname = Utils.findRequiredViewAsType(source, R.id.tv_authorname, "field 'mTvAuthorname'", TextView.class);
    target.mTvWikitype = Utils.findRequiredViewAsType(source, R.id.tv_wikitype, "field 'mTvWikitype'", TextView.class);
    target.mTvPublish = Utils.findRequiredViewAsType(source, R.id.tv_publish, "field 'mTvPublish'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvEpisodes = Utils.findRequiredViewAsType(source, R.id.tv_episodes, "field 'mTvEpisodes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeat call after the target reference has been cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvAlbum = null;
    target.mTvWikiname = null;
    target.mTvAuthorname = null;
    target.mTvWikitype = null;
    target.mTvPublish = null;
    target.mTvTime = null;
    target.mTvEpisodes = null;

    this.target = null;
  }
}
