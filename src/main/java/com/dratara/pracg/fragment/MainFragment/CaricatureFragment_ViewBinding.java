/*
 * Connects CaricatureFragment's view fields to the views under source and routes clicks on the
 * three sort labels to its onClick. The constructor looks up each id through Utils, failing when a
 * view is missing or of another type, and keeps the three clickable views so unbind can detach
 * their listeners. unbind nulls every bound field and then the target, so a second call throws
 * IllegalStateException.
 */
package com.dratara.pracg.fragment.MainFragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratara.pracg.R;
import com.dratara.pracg.views.ExpandIconView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

/**
 * The type parameter lets a subclass of CaricatureFragment use the same binding.
 */
public class CaricatureFragment_ViewBinding<T extends CaricatureFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; the check at the top of unbind relies on this.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View mTvDefaultView;

  private View mTvTimeView;

  private View mTvRateView;

  @UiThread
  public CaricatureFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The string names the field in the error raised when the view is missing or of another type.
    target.mRlOrder = Utils.findRequiredViewAsType(source, R.id.rl_order, "field 'mRlOrder'", RelativeLayout.class);
    target.mRlTagSelect = Utils.findRequiredViewAsType(source, R.id.rl_tag_select, "field 'mRlTagSelect'", RelativeLayout.class);
    target.mPtrrecyclerview = Utils.findRequiredViewAsType(source, R.id.ptrrecyclerview, "field 'mPtrrecyclerview'", PullToRefreshRecyclerView.class);
    // One lookup serves both the field and the click binding; castView then checks the view
    // against TextView.
    view = Utils.findRequiredView(source, R.id.tv_default, "field 'mTvDefault' and method 'onClick'");
    target.mTvDefault = Utils.castView(view, R.id.tv_default, "field 'mTvDefault'", TextView.class);
    mTvDefaultView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, which forwards
    // the clicked view so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time, "field 'mTvTime' and method 'onClick'");
    target.mTvTime = Utils.castView(view, R.id.tv_time, "field 'mTvTime'", TextView.class);
    mTvTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_sort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tv_sort'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rate, "field 'mTvRate' and method 'onClick'");
    target.mTvRate = Utils.castView(view, R.id.tv_rate, "field 'mTvRate'", TextView.class);
    mTvRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLlOrder = Utils.findRequiredViewAsType(source, R.id.ll_order, "field 'mLlOrder'", LinearLayout.class);
    target.mExpandIcon3 = Utils.findRequiredViewAsType(source, R.id.expand_icon3, "field 'mExpandIcon3'", ExpandIconView.class);
    target.ll_tagselect = Utils.findRequiredViewAsType(source, R.id.ll_tagselect, "field 'll_tagselect'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Stops a second unbind, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRlOrder = null;
    target.mRlTagSelect = null;
    target.mPtrrecyclerview = null;
    target.mTvDefault = null;
    target.mTvTime = null;
    target.tv_sort = null;
    target.mTvRate = null;
    target.mLlOrder = null;
    target.mExpandIcon3 = null;
    target.ll_tagselect = null;

    // Listeners are removed before the references are dropped so the views no longer hold the
    // anonymous listeners, which capture target.
    mTvDefaultView.setOnClickListener(null);
    mTvDefaultView = null;
    mTvTimeView.setOnClickListener(null);
    mTvTimeView = null;
    mTvRateView.setOnClickListener(null);
    mTvRateView = null;

    this.target = null;
  }
}
