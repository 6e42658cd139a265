/*
 * Connects a ComicHeaderProvider.ViewHolder to the views inside its inflated row. The constructor
 * looks up each id under the source view and stores the result in the matching holder field, and
 * unbind later clears those same fields. ButterKnife.bind in the holder's constructor reaches this
 * class, so every holder field is filled before the provider's bind code touches it. The order is
 * construct first, then unbind once, because a second unbind throws.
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
import com.dratara.pracg.views.RoundProgress;

public class ComicHeaderProvider$ViewHolder_ViewBinding<T extends ComicHeaderProvider.ViewHolder> implements Unbinder {
    /**
     * The holder being bound. It is set by the constructor and nulled by unbind, which uses it as
     * the marker that the bindings are still live.
     */
    protected T target;

    @UiThread
    public ComicHeaderProvider$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // This lookup has no type argument, so any View subclass under iv_background is accepted,
        // which matches the holder's plain View field.
        target.mIvBackground = Utils.findRequiredView(source, R.id.iv_background, "field 'mIvBackground'");
        // Each lookup throws if the id is missing from source or, in the typed form, if the view
        // has another class. The quoted field name labels that error, so it should match the field
        // being assigned.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mIvAlbum = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'mIvAlbum'", ImageView.class);
        target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
        target.mTvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTvFollow'", TextView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mTvAlias = Utils.findRequiredViewAsType(source, R.id.tv_alias, "field 'mTvAlias'", TextView.class);
        target.mTvTyoe = Utils.findRequiredViewAsType(source, R.id.tv_tyoe, "field 'mTvTyoe'", TextView.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
        target.mTvDesp = Utils.findRequiredViewAsType(source, R.id.tv_desp, "field 'mTvDesp'", TextView.class);
        // RoundProgress is the app's own view, so a layout that puts another view type under
        // rp_good fails here at bind time rather than later in onBindViewHolder.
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
        target.ll_rootview = Utils.findRequiredViewAsType(source, R.id.ll_rootview, "field 'll_rootview'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Dropping each view reference lets the row's view tree be collected even while the holder
        // object itself is still reachable.
        target.mIvBackground = null;
        target.mTvTitle = null;
        target.mIvAlbum = null;
        target.iv_close = null;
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
        target.ll_rootview = null;

        // Clearing target last makes any later unbind call hit the check above.
        this.target = null;
    }
}
