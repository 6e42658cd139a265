package com.dratara.pracg.views.ShareDialog;

import android.graphics.drawable.Drawable;

/**
 * One entry of a BottomDialog, read from a menu item.
 */
public class Item {
    private String title;
    private Drawable icon;

    public Item(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
