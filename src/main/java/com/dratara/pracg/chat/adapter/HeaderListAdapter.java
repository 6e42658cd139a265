/*
 * Wraps the chatkit list adapter to show an optional header view at position 0 and an optional
 * footer view at the last position. Each override first tests for those two slots and otherwise
 * passes the position on, shifted down by one when a header is set. The data list itself never
 * holds the extra rows.
 */
package com.dratara.pracg.chat.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.leancloud.chatkit.adapter.LCIMCommonListAdapter;
import cn.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

import com.dratara.pracg.chat.viewholder.CommonFooterItemHolder;
import com.dratara.pracg.chat.viewholder.CommonHeaderItemHolder;

public class HeaderListAdapter<T>extends LCIMCommonListAdapter<T> {
    /**
     * The negative values keep the header and footer types apart from COMMON_ITEM_TYPE, the single
     * type used for all data rows; getItemId reuses them as the ids of those two rows.
     */
    public static final int HEADER_ITEM_TYPE = -1;
    public static final int FOOTER_ITEM_TYPE = -2;
    public static final int COMMON_ITEM_TYPE = 1;
    private View headerView = null;
    private View footerView = null;

    public HeaderListAdapter(Class<?> vhClass) {
        super(vhClass);
    }

    public void setHeaderView(View header) {
        headerView = header;
    }

    public void setFooterView(View footer) {
        footerView = footer;
    }

    /**
     * Adds one row for each view that is set, e.g. 3 items with both a header and a footer give 5.
     */
    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        if (headerView != null && position == 0) {
            return HEADER_ITEM_TYPE;
        } else if (footerView != null && position == getItemCount() - 1) {
            return FOOTER_ITEM_TYPE;
        }

        // With a header, position 2 maps to data item 1.
        return super.getItemId(headerView != null ? position - 1 : position);
    }

    @Override
    public int getItemViewType(int position) {

        if (headerView != null && position == 0) {
            return HEADER_ITEM_TYPE;
        } else if (footerView != null && position == getItemCount() - 1) {
            return FOOTER_ITEM_TYPE;
        }
        return COMMON_ITEM_TYPE;
    }

    /**
     * Header and footer holders already carry their views, so they are skipped. For example, with
     * a header, a footer and 3 items, positions 1 to 3 bind items 0 to 2 and position 4 is the
     * footer.
     */
    @Override
    public void onBindViewHolder(LCIMCommonViewHolder holder, int position) {
        int truePosition = position;
        if (headerView != null) {
            if (position == 0) {
                return;
            }
            truePosition = position - 1;
        }
        if (footerView != null && position == getItemCount() - 1) {
            return;
        }
        super.onBindViewHolder(holder, truePosition);
    }

    /**
     * Chooses the holder by view type and hands the header or footer holder the current view; type
     * 1 goes to the base adapter.
     */
    @Override
    public LCIMCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LCIMCommonViewHolder holder;
        if (HEADER_ITEM_TYPE == viewType) {
            holder = new CommonHeaderItemHolder(parent.getContext(), parent);
            ((CommonHeaderItemHolder) holder).setView(headerView);
        } else if (FOOTER_ITEM_TYPE == viewType) {
            holder = new CommonFooterItemHolder(parent.getContext(), parent);
            ((CommonFooterItemHolder) holder).setView(footerView);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }
}
