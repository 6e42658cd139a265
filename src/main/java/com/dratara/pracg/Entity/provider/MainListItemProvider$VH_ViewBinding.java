/*
 * Copies the child views of one list row into the fields of a VH holder, and later clears them
 * again. The constructor runs once per holder. It looks up each view by its resource id in source
 * and stores it on target. unbind nulls those same fields and drops target. ButterKnife.bind in
 * the VH constructor finds this class by its name and builds it, so the field assignments here
 * must match the @BindView fields of VH one for one.
 */
package com.dratara.pracg.Entity.provider;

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

import de.hdodenhof.circleimageview.CircleImageView;

public class MainListItemProvider$VH_ViewBinding<T extends MainListItemProvider.VH> implements Unbinder {
    /**
     * Holder whose fields this binding fills. It is null after unbind, which is how a second
     * unbind is detected.
     */
    protected T target;

    /**
     * Runs on the UI thread. source is the inflated row root, and target's fields are assigned in
     * place rather than returned.
     */
    @UiThread
    public MainListItemProvider$VH_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the quoted field if the id is absent from source
        // or the view is of another class. A layout change that renames or retypes one of these
        // views therefore fails here, when the holder is created.
        target.mMIvEssence = Utils.findRequiredViewAsType(source, R.id.m_iv_essence, "field 'mMIvEssence'", ImageView.class);
        target.mMIvIstop = Utils.findRequiredViewAsType(source, R.id.m_iv_istop, "field 'mMIvIstop'", ImageView.class);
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
        // The class passed for each view must match both the field type declared in VH and the
        // element in the row layout; here it is a LinearLayout.
        target.mRlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'mRlBottom'", LinearLayout.class);
        target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
        target.mMView = Utils.findRequiredViewAsType(source, R.id.mView, "field 'mMView'", RelativeLayout.class);
        target.mTvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'mTvCommentCount'", TextView.class);
        target.mLlComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'mLlComment'", LinearLayout.class);
        target.mTvCollectCount = Utils.findRequiredViewAsType(source, R.id.tv_collect_count, "field 'mTvCollectCount'", TextView.class);
        target.mLlCollect = Utils.findRequiredViewAsType(source, R.id.ll_collect, "field 'mLlCollect'", LinearLayout.class);
        target.mTvAdmireCount = Utils.findRequiredViewAsType(source, R.id.tv_admire_count, "field 'mTvAdmireCount'", TextView.class);
        target.mLlAdmire = Utils.findRequiredViewAsType(source, R.id.ll_admire, "field 'mLlAdmire'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Unbinding twice is treated as an error, not a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mMIvEssence = null;
        target.mMIvIstop = null;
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
        target.mRlBottom = null;
        target.ll_content = null;
        target.mMView = null;
        target.mTvCommentCount = null;
        target.mLlComment = null;
        target.mTvCollectCount = null;
        target.mLlCollect = null;
        target.mTvAdmireCount = null;
        target.mLlAdmire = null;

        // Cleared last, so the guard above catches any later call.
        this.target = null;
    }
}
