/*
 * Butter Knife view binding for PublishTopicActivity. The constructor finds each required view in
 * source by id, casts it and stores it in the matching field of target, and gives ll_editor a
 * click listener that calls target.onClick(). unbind reverses this by clearing every field and
 * removing that listener; a second unbind throws because target is already null by then.
 */
package com.dratara.pracg.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.FlowLayout;
import com.dratara.pracg.views.RichEditor.RichEditor;

// Generated code from Butter Knife. Do not modify!
public class PublishTopicActivity_ViewBinding<T extends PublishTopicActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listener installed on ll_editor.
   */
  private View llEditorView;

  @UiThread
  public PublishTopicActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvPublish = Utils.findRequiredViewAsType(source, R.id.tv_publish, "field 'tvPublish'", TextView.class);
    target.etHeadline = Utils.findRequiredViewAsType(source, R.id.et_headline, "field 'etHeadline'", EditText.class);
    target.flowLayoutPublish = Utils.findRequiredViewAsType(source, R.id.flow_layout_publish, "field 'flowLayoutPublish'", FlowLayout.class);
    target.tvAddLabel = Utils.findRequiredViewAsType(source, R.id.tv_add_label, "field 'tvAddLabel'", TextView.class);
    target.llMyPopupContainer = Utils.findRequiredViewAsType(source, R.id.ll_my_popup_container, "field 'llMyPopupContainer'", FrameLayout.class);
    target.mOpenPhotoButton = Utils.findRequiredViewAsType(source, R.id.iv_open_image, "field 'mOpenPhotoButton'", ImageView.class);
    target.mRicheditor = Utils.findRequiredViewAsType(source, R.id.richeditor, "field 'mRicheditor'", RichEditor.class);
    // ll_editor is looked up once and serves both the mLlEditor field and the click binding; the
    // description names both so the error raised for a missing view mentions each use.
    View view = Utils.findRequiredView(source, R.id.ll_editor, "field 'mLlEditor' and method 'onClick'");
    target.mLlEditor = Utils.castView(view, R.id.ll_editor, "field 'mLlEditor'", LinearLayout.class);
    llEditorView = view;
    // DebouncingOnClickListener drops repeated taps delivered before it re-enables itself, so one
    // tap calls onClick() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mRlImage = Utils.findRequiredViewAsType(source, R.id.rl_image, "field 'mRlImage'", RelativeLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvUpload = Utils.findRequiredViewAsType(source, R.id.tv_upload, "field 'mTvUpload'", TextView.class);
    target.mLlUpload = Utils.findRequiredViewAsType(source, R.id.ll_upload, "field 'mLlUpload'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of this method, so a second call fails here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvPublish = null;
    target.etHeadline = null;
    target.flowLayoutPublish = null;
    target.tvAddLabel = null;
    target.llMyPopupContainer = null;
    target.mOpenPhotoButton = null;
    target.mRicheditor = null;
    target.mLlEditor = null;
    target.mRlImage = null;
    target.mTvTitle = null;
    target.mTvUpload = null;
    target.mLlUpload = null;

    // Removing the listener drops its reference to target, so the view no longer calls into the
    // activity.
    llEditorView.setOnClickListener(null);
    llEditorView = null;

    this.target = null;
  }
}
