/*
 * Callback that BottomDialog calls with the Item of the row that was clicked.
 */
package com.dratara.pracg.views.ShareDialog;

public interface OnItemClickListener {
    void click(Item item);
}
