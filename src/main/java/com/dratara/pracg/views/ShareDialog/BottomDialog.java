/*
 * Shows a dialog pinned to the bottom of the window at full width, built from a layout with a
 * title view and an item container. title, orientation and inflateMenu each return this for
 * chaining. inflateMenu reads a menu resource and adds one TextView row per item, with the icon at
 * the left in vertical mode and on top in horizontal mode. It reads the container's orientation
 * while adding items, so orientation must be called before inflateMenu.
 */
package com.dratara.pracg.views.ShareDialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dratara.pracg.R;

/**
 * 从底部弹出的菜单：标题 + 由menu资源生成的条目，点击条目回调OnItemClickListener
 */
public class BottomDialog extends Dialog {
    private TextView mTvTitle;
    private LinearLayout mLlItems;

    public BottomDialog(Context context) {
        super(context);
        // Window features have to be requested before setContentView; requesting one after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bottom_share);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height; together with BOTTOM gravity this makes the sheet sit
        // along the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvTitle = (TextView) findViewById(R.id.tv_bottom_dialog_title);
        mLlItems = (LinearLayout) findViewById(R.id.ll_bottom_dialog_items);
    }

    public BottomDialog title(int titleRes) {
        mTvTitle.setText(titleRes);
        mTvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * LinearLayout.HORIZONTAL(0)：条目横排，图标在上；LinearLayout.VERTICAL(1)：条目竖排，图标在左
     */
    public BottomDialog orientation(int orientation) {
        // Items already added keep their icon placement; only inflateMenu calls made after this
        // pick up the new orientation.
        mLlItems.setOrientation(orientation);
        return this;
    }

    public BottomDialog inflateMenu(int menuRes, final OnItemClickListener listener) {
        // The PopupMenu is never shown; it only supplies a Menu and a MenuInflater for reading the
        // resource.
        PopupMenu popupMenu = new PopupMenu(getContext(), mLlItems);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(menuRes, menu);
        // 12dp, used both as each row's padding and as the gap between icon and title.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        boolean vertical = mLlItems.getOrientation() == LinearLayout.VERTICAL;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            // A new Item is made for each entry and captured by that row's click listener, so each
            // callback gets its own title and icon.
            final Item item = new Item(String.valueOf(menuItem.getTitle()), menuItem.getIcon());
            TextView tv = new TextView(getContext());
            tv.setText(item.getTitle());
            tv.setPadding(padding, padding, padding, padding);
            tv.setCompoundDrawablePadding(padding);
            if (vertical) {
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                mLlItems.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                tv.setGravity(Gravity.CENTER);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                // Width 0 with weight 1 gives every item an equal share of the row.
                mLlItems.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here; the listener gets the Item and must not be
                    // null.
                    listener.click(item);
                }
            });
        }
        return this;
    }
}
