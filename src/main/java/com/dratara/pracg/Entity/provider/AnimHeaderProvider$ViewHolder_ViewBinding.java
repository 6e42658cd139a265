/*
 * Fills the view fields of an AnimHeaderProvider.ViewHolder from an inflated layout and clears
 * them again later. The constructor looks up each view under its resource id inside the given
 * source view and stores it on the target holder. unbind sets every one of those fields back to
 * null and drops the holder reference, so a binding can be cleared only once.
 */
package com.dratara.pracg.Entity.provider;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.RoundProgress;

/**
 * ButterKnife.bind, called from the ViewHolder constructor, finds this class by its name and runs
 * the constructor below. The type bound ties it to that holder's fields.
 */
public class AnimHeaderProvider$ViewHolder_ViewBinding<T extends AnimHeaderProvider.ViewHolder> implements Unbinder {
  /**
   * Holder whose fields are filled here. unbind sets it to null, which is how a second unbind is
   * detected.
   */
  protected T target;

  /**
   * Must run on the UI thread. Every lookup is required: if an id is missing from source, or the
   * view is not of the given class, ButterKnife throws and names the field from the quoted
   * description. The layout and these fields must therefore be changed together.
   */
  @UiThread
  public AnimHeaderProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // mIvBackground is declared as a plain View, so it is looked up without a type check, unlike
    // the other fields.
    target.mIvBackground = Utils.findRequiredView(source, R.id.iv_background, "field 'mIvBackground'");
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvAlbum = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'mIvAlbum'", ImageView.class);
    target.mTvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTvFollow'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvAlias = Utils.findRequiredViewAsType(source, R.id.tv_alias, "field 'mTvAlias'", TextView.class);
    target.mTvTyoe = Utils.findRequiredViewAsType(source, R.id.tv_tyoe, "field 'mTvTyoe'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
    target.mTvDesp = Utils.findRequiredViewAsType(source, R.id.tv_desp, "field 'mTvDesp'", TextView.class);
    target.mRpGood = Utils.findRequiredViewAsType(source, R.id.rp_good, "field 'mRpGood'", RoundProgress.class);
    target.mTvGood = Utils.findRequiredViewAsType(source, R.id.tv_good, "field 'mTvGood'", TextView.class);
    target.mRpNormal = Utils.findRequiredViewAsType(source, R.id.rp_normal, "field 'mRpNormal'", RoundProgress.class);
    target.mTvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'mTvNormal'", TextView.class);
    target.mRpBad = Utils.findRequiredViewAsType(source, R.id.rp_bad, "field 'mRpBad'", RoundProgress.class);
    target.mTvBad = Utils.findRequiredViewAsType(source, R.id.tv_bad, "field 'mTvBad'", TextView.class);
    target.tv_percent_good = Utils.findRequiredViewAsType(source, R.id.tv_percent_good, "field 'tv_percent_good'", TextView.class);
    target.tv_percent_bad = Utils.findRequiredViewAsType(source, R.id.tv_percent_bad, "field 'tv_percent_bad'", TextView.class);
    target.tv_percent_normal = Utils.findRequiredViewAsType(source, R.id.tv_percent_normal, "field 'tv_percent_normal'", TextView.class);
    target.tv_comment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tv_comment'", TextView.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
  }

  /**
   * Subclasses that override this must call super so these fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvBackground = null;
    target.mTvTitle = null;
    target.mIvAlbum = null;
    target.mTvFollow = null;
    target.mTvName = null;
    target.mTvAlias = null;
    target.mTvTyoe = null;
    target.mTvTime = null;
    target.mTvStatus = null;
    target.mTvDesp = null;
    target.mRpGood = null;
    target.mTvGood = null;
    target.mRpNormal = null;
    target.mTvNormal = null;
    target.mRpBad = null;
    target.mTvBad = null;
    target.tv_percent_good = null;
    target.tv_percent_bad = null;
    target.tv_percent_normal = null;
    target.tv_comment = null;
    target.iv_close = null;

    // Dropping the holder reference marks the binding as cleared for the check above.
    this.target = null;
  }
}
