/*
 * Binds a ComicListAdapter.VH to the views of one inflated list item for ButterKnife. The
 * constructor looks up seven child views by id and writes them into the holder's fields, and
 * unbind clears those fields again. Unbind can succeed only once per binding, since it empties
 * target.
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

public class ComicListAdapter$VH_ViewBinding<T extends ComicListAdapter.VH> implements Unbinder {
  protected T target;

  @UiThread
  public ComicListAdapter$VH_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from the item layout or
    // the view has another type.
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
    // A second unbind finds target already null and throws instead of doing nothing.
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
