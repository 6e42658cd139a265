/*
 * Binds GalleyConfigActivity's views from a root view and wires click handling, and unbind
 * releases them again. The constructor looks up each required view by id, casts it to its field's
 * type, and keeps the four clickable views in fields so their listeners can be removed later.
 * Every click is forwarded to target.onClick(View), which branches on the view id; the ButterKnife
 * DebouncingOnClickListener filters rapid repeated clicks. unbind nulls every bound field and
 * listener, and a second call throws.
 */
package com.dratara.pracg.activity.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratara.pracg.R;

public class GalleyConfigActivity_ViewBinding<T extends GalleyConfigActivity> implements Unbinder {
  /**
   * The activity being bound; it is set to null at the end of unbind, which is how a repeated
   * unbind is detected.
   */
  protected T target;

  /**
   * This field and the three below hold the four click-bound views so unbind can detach their
   * listeners.
   */
  private View view2131558632;

  private View view2131558646;

  private View view2131558650;

  private View view2131558651;

  @UiThread
  public GalleyConfigActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout lacks the id, and castView
    // checks the view's type the same way.
    view = Utils.findRequiredView(source, R.id.fl_back, "field 'mFlBack' and method 'onClick'");
    target.mFlBack = Utils.castView(view, R.id.fl_back, "field 'mFlBack'", FrameLayout.class);
    view2131558632 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views that need no click handling are found and cast in a single call.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_name, "field 'mRlName' and method 'onClick'");
    target.mRlName = Utils.castView(view, R.id.rl_name, "field 'mRlName'", RelativeLayout.class);
    view2131558646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvDesp = Utils.findRequiredViewAsType(source, R.id.tv_desp, "field 'mTvDesp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_desp, "field 'mRlDesp' and method 'onClick'");
    target.mRlDesp = Utils.castView(view, R.id.rl_desp, "field 'mRlDesp'", LinearLayout.class);
    view2131558650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The switches get no listeners here; GalleyConfigActivity.init attaches its own change
    // listeners.
    target.mSw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'mSw'", SwitchCompat.class);
    target.mSw2 = Utils.findRequiredViewAsType(source, R.id.sw_addtag, "field 'mSw2'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete' and method 'onClick'");
    target.mBtnDelete = Utils.castView(view, R.id.btn_delete, "field 'mBtnDelete'", AppCompatButton.class);
    view2131558651 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSwComment = Utils.findRequiredViewAsType(source, R.id.sw_comment, "field 'mSwComment'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the fields and listeners were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFlBack = null;
    target.mTvTitle = null;
    target.mTvName = null;
    target.mRlName = null;
    target.mTvDesp = null;
    target.mRlDesp = null;
    target.mSw = null;
    target.mSw2 = null;
    target.mBtnDelete = null;
    target.mSwComment = null;

    // Detaching each listener drops the anonymous class's reference to the activity held by that
    // view.
    view2131558632.setOnClickListener(null);
    view2131558632 = null;
    view2131558646.setOnClickListener(null);
    view2131558646 = null;
    view2131558650.setOnClickListener(null);
    view2131558650 = null;
    view2131558651.setOnClickListener(null);
    view2131558651 = null;

    // Clearing target last marks the binding as released for the check above.
    this.target = null;
  }
}
