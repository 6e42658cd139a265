/*
 * Provides a new RecyclerView as the pulled content; the base class uses its canScrollVertically
 * to decide when a pull may begin.
 */
package com.dratara.pracg.views.pullrefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可下拉刷新、上拉加载的 RecyclerView，布局管理器和适配器由使用者通过 getRefreshableView() 设置。
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context) {
        // Called from the base constructor; the view has no layout manager or adapter yet.
        return new RecyclerView(context);
    }
}
