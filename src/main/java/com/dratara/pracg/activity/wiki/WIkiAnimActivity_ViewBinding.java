/*
 * Connects an activity's views to its fields. The constructor looks up each view by resource id
 * inside the given source view and stores it on the target, and unbind sets every one of those
 * fields back to null. The target is kept from construction until unbind, which can succeed only
 * once because it clears that reference. Every lookup is required, so the source view must already
 * contain each listed id with a matching view class.
 */
package com.dratara.pracg.activity.wiki;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.RoundProgress;

public class WIkiAnimActivity_ViewBinding<T extends WIkiAnimActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; it is held from construction until unbind, after which it is
   * null, which is what the guard in unbind checks.
   */
  protected T target;

  /**
   * Must run on the main thread since it reads the view tree. Each lookup fails with an exception
   * naming the field in its message if the id is absent or, for the typed lookups, if the view is
   * of another class.
   */
  @UiThread
  public WIkiAnimActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Unlike the lookups below, this one passes no class, so only the presence of the id is
    // checked and the view is stored as found.
    target.mIvBackground = Utils.findRequiredView(source, R.id.iv_background, "field 'mIvBackground'");
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvAlbum = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'mIvAlbum'", ImageView.class);
    target.mTvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTvFollow'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvAlias = Utils.findRequiredViewAsType(source, R.id.tv_alias, "field 'mTvAlias'", TextView.class);
    target.mTvTyoe = Utils.findRequiredViewAsType(source, R.id.tv_tyoe, "field 'mTvTyoe'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
    target.mTvDesp = Utils.findRequiredViewAsType(source, R.id.tv_desp, "field 'mTvDesp'", TextView.class);
    // Three matching rows follow, good, normal and bad, each bound as a RoundProgress, a percent
    // text and a label text.
    target.mRpGood = Utils.findRequiredViewAsType(source, R.id.rp_good, "field 'mRpGood'", RoundProgress.class);
    target.mTvPercentGood = Utils.findRequiredViewAsType(source, R.id.tv_percent_good, "field 'mTvPercentGood'", TextView.class);
    target.mTvGood = Utils.findRequiredViewAsType(source, R.id.tv_good, "field 'mTvGood'", TextView.class);
    target.mRpNormal = Utils.findRequiredViewAsType(source, R.id.rp_normal, "field 'mRpNormal'", RoundProgress.class);
    target.mTvPercentNormal = Utils.findRequiredViewAsType(source, R.id.tv_percent_normal, "field 'mTvPercentNormal'", TextView.class);
    target.mTvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'mTvNormal'", TextView.class);
    target.mRpBad = Utils.findRequiredViewAsType(source, R.id.rp_bad, "field 'mRpBad'", RoundProgress.class);
    target.mTvPercentBad = Utils.findRequiredViewAsType(source, R.id.tv_percent_bad, "field 'mTvPercentBad'", TextView.class);
    target.mTvBad = Utils.findRequiredViewAsType(source, R.id.tv_bad, "field 'mTvBad'", TextView.class);
    target.mTvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'mTvComment'", TextView.class);
    target.mLlRootview = Utils.findRequiredViewAsType(source, R.id.ll_rootview, "field 'mLlRootview'", LinearLayout.class);
    // Four sections, episode, role, figure and album, are bound the same way: each has a
    // select-all text, a RecyclerView and a no-data text, with ids sharing the section prefix.
    target.mTvEpisodeSelectall = Utils.findRequiredViewAsType(source, R.id.tv_episode_selectall, "field 'mTvEpisodeSelectall'", TextView.class);
    target.mEpisodeRecyclerview = Utils.findRequiredViewAsType(source, R.id.episode_recyclerview, "field 'mEpisodeRecyclerview'", RecyclerView.class);
    target.mTvEpisodeNodata = Utils.findRequiredViewAsType(source, R.id.tv_episode_nodata, "field 'mTvEpisodeNodata'", TextView.class);
    target.mTvRoleSelectall = Utils.findRequiredViewAsType(source, R.id.tv_role_selectall, "field 'mTvRoleSelectall'", TextView.class);
    target.mRoleRecyclerview = Utils.findRequiredViewAsType(source, R.id.role_recyclerview, "field 'mRoleRecyclerview'", RecyclerView.class);
    target.mTvRoleNodata = Utils.findRequiredViewAsType(source, R.id.tv_role_nodata, "field 'mTvRoleNodata'", TextView.class);
    target.mTvFigureSelectall = Utils.findRequiredViewAsType(source, R.id.tv_figure_selectall, "field 'mTvFigureSelectall'", TextView.class);
    target.mFigureRecyclerview = Utils.findRequiredViewAsType(source, R.id.figure_recyclerview, "field 'mFigureRecyclerview'", RecyclerView.class);
    target.mTvFigureNodata = Utils.findRequiredViewAsType(source, R.id.tv_figure_nodata, "field 'mTvFigureNodata'", TextView.class);
    target.mTvAlbumSelectall = Utils.findRequiredViewAsType(source, R.id.tv_album_selectall, "field 'mTvAlbumSelectall'", TextView.class);
    target.mAlbumRecyclerview = Utils.findRequiredViewAsType(source, R.id.album_recyclerview, "field 'mAlbumRecyclerview'", RecyclerView.class);
    target.mTvAlbumNodata = Utils.findRequiredViewAsType(source, R.id.tv_album_nodata, "field 'mTvAlbumNodata'", TextView.class);
    target.mTvWrite = Utils.findRequiredViewAsType(source, R.id.tv_write, "field 'mTvWrite'", TextView.class);
    target.mLlHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'mLlHeader'", LinearLayout.class);
    // The comment list is a ListView, not a RecyclerView like the four sections above.
    target.mCommentListview = Utils.findRequiredViewAsType(source, R.id.comment_listview, "field 'mCommentListview'", ListView.class);
    target.mTvCommentNodata = Utils.findRequiredViewAsType(source, R.id.tv_comment_nodata, "field 'mTvCommentNodata'", TextView.class);
    target.mTvAllcomment = Utils.findRequiredViewAsType(source, R.id.tv_allcomment, "field 'mTvAllcomment'", TextView.class);
    // The scrolling container is bound last. If an earlier lookup throws, the fields assigned
    // before it stay set and the later ones, this one included, are left unassigned.
    target.mActivityWikiAnim = Utils.findRequiredViewAsType(source, R.id.activity_wiki_anim, "field 'mActivityWikiAnim'", ScrollView.class);
  }

  /**
   * Subclasses overriding this must call the super method so these fields still get cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Reads the field once into a local so that the null check and all the clearing below act on
    // the same object.
    T target = this.target;
    // A second call fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each view reference keeps the activity from holding its old views after unbinding.
    target.mIvBackground = null;
    target.mIvClose = null;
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
    target.mTvPercentGood = null;
    target.mTvGood = null;
    target.mRpNormal = null;
    target.mTvPercentNormal = null;
    target.mTvNormal = null;
    target.mRpBad = null;
    target.mTvPercentBad = null;
    target.mTvBad = null;
    target.mTvComment = null;
    target.mLlRootview = null;
    target.mTvEpisodeSelectall = null;
    target.mEpisodeRecyclerview = null;
    target.mTvEpisodeNodata = null;
    target.mTvRoleSelectall = null;
    target.mRoleRecyclerview = null;
    target.mTvRoleNodata = null;
    target.mTvFigureSelectall = null;
    target.mFigureRecyclerview = null;
    target.mTvFigureNodata = null;
    target.mTvAlbumSelectall = null;
    target.mAlbumRecyclerview = null;
    target.mTvAlbumNodata = null;
    target.mTvWrite = null;
    target.mLlHeader = null;
    target.mCommentListview = null;
    target.mTvCommentNodata = null;
    target.mTvAllcomment = null;
    target.mActivityWikiAnim = null;

    // Clearing the target last releases this binding's hold on the activity and arms the guard
    // above against any later call.
    this.target = null;
  }
}
