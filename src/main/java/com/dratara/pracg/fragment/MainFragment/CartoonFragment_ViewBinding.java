/*
 * Connects a CartoonFragment to its inflated layout. The constructor looks up each required view
 * in the source view, casts it and stores it in the fragment's fields. It also wires the default,
 * time and rate text views so that a click reaches the fragment's onClick. unbind undoes all of
 * this by nulling the fragment's view fields and removing the three click listeners. It can
 * succeed only once per binding, because clearing target is its last step.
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

public class CartoonFragment_ViewBinding<T extends CartoonFragment> implements Unbinder {
  /**
   * The fragment being bound; it becomes null after unbind, and that is how a second unbind call
   * is detected.
   */
  protected T target;

  /**
   * The three clickable views are kept here, apart from the fragment's own fields, so that unbind
   * can still reach them to remove their listeners.
   */
  private View tvDefaultView;
  private View tvTimeView;
  private View tvRateView;

  /**
   * Every lookup uses a required variant, so a missing id or a view of the wrong type fails here
   * with the quoted field description instead of leaving a null field behind.
   */
  @UiThread
  public CartoonFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mRlOrder = Utils.findRequiredViewAsType(source, R.id.rl_order, "field 'mRlOrder'", RelativeLayout.class);
    target.mRlTagSelect = Utils.findRequiredViewAsType(source, R.id.rl_tag_select, "field 'mRlTagSelect'", RelativeLayout.class);
    target.mPtrrecyclerview = Utils.findRequiredViewAsType(source, R.id.ptrrecyclerview, "field 'mPtrrecyclerview'", PullToRefreshRecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.tv_default, "field 'mTvDefault' and method 'onClick'");
    target.mTvDefault = Utils.castView(view, R.id.tv_default, "field 'mTvDefault'", TextView.class);
    tvDefaultView = view;
    // The debouncing listener passes the clicked view to target.onClick, so the fragment tells the
    // three views apart by the view it receives.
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
    target.ll_tagselect = Utils.findRequiredViewAsType(source, R.id.ll_tagselect, "field 'll_tagselect'", LinearLayout.class);
  }

  /**
   * Clears every field the constructor set and detaches the click listeners; a second call throws
   * IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRlOrder = null;
    target.mRlTagSelect = null;
    target.mPtrrecyclerview = null;
    target.mTvDefault = null;
    target.mTvTime = null;
    target.mTvRate = null;
    target.mLlOrder = null;
    target.tv_sort = null;
    target.mExpandIcon3 = null;
    target.ll_tagselect = null;

    tvDefaultView.setOnClickListener(null);
    tvDefaultView = null;
    tvTimeView.setOnClickListener(null);
    tvTimeView = null;
    tvRateView.setOnClickListener(null);
    tvRateView = null;

    this.target = null;
  }
}
