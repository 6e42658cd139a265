/*
 * Connects a RealityFragment to its inflated layout. The constructor looks up each required view
 * by id, casts it and stores it in the fragment's fields. It also routes clicks on the three sort
 * options to the fragment's onClick. unbind reverses this by nulling those fields and detaching
 * the three listeners, and it works only once per binding.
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

public class RealityFragment_ViewBinding<T extends RealityFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null afterwards marks the binding as already
   * cleared.
   */
  protected T target;

  /**
   * The three sort-option views are kept so that unbind can remove their click listeners.
   */
  private View tvDefaultView;

  private View tvTimeView;

  private View tvRateView;

  @UiThread
  public RealityFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type, so a layout mismatch fails at bind time.
    target.rlOrder = Utils.findRequiredViewAsType(source, R.id.rl_order, "field 'rlOrder'", RelativeLayout.class);
    target.rlTagSelect = Utils.findRequiredViewAsType(source, R.id.rl_tag_select, "field 'rlTagSelect'", RelativeLayout.class);
    target.ptrrecyclerview = Utils.findRequiredViewAsType(source, R.id.ptrrecyclerview, "field 'ptrrecyclerview'", PullToRefreshRecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_default, "field 'mTvDefault' and method 'onClick'");
    target.mTvDefault = Utils.castView(view, R.id.tv_default, "field 'mTvDefault'", TextView.class);
    tvDefaultView = view;
    // DebouncingOnClickListener drops rapid repeat clicks; all three options reach the same
    // onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time, "field 'mTvTime' and method 'onClick'");
    target.mTvTime = Utils.castView(view, R.id.tv_time, "field 'mTvTime'", TextView.class);
    tvTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rate, "field 'mTvRate' and method 'onClick'");
    target.mTvRate = Utils.castView(view, R.id.tv_rate, "field 'mTvRate'", TextView.class);
    tvRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLlOrder = Utils.findRequiredViewAsType(source, R.id.ll_order, "field 'mLlOrder'", LinearLayout.class);
    target.tv_sort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tv_sort'", TextView.class);
    target.mExpandIcon3 = Utils.findRequiredViewAsType(source, R.id.expand_icon3, "field 'mExpandIcon3'", ExpandIconView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, after which the fields and views below are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlOrder = null;
    target.rlTagSelect = null;
    target.ptrrecyclerview = null;
    target.mTvDefault = null;
    target.mTvTime = null;
    target.mTvRate = null;
    target.mLlOrder = null;
    target.tv_sort = null;
    target.mExpandIcon3 = null;

    // Listeners are detached before the view references are dropped, so the views no longer call
    // back into the fragment.
    tvDefaultView.setOnClickListener(null);
    tvDefaultView = null;
    tvTimeView.setOnClickListener(null);
    tvTimeView = null;
    tvRateView.setOnClickListener(null);
    tvRateView = null;

    this.target = null;
  }
}
