/*
 * Builds the image and the background as StateListDrawables from pairs of resource ids: the
 * checked id is drawn while pressed and the normal id otherwise. Each setter rebuilds the whole
 * drawable from both stored ids, so setting either id of a pair first gives the same result once
 * both are set. An id of 0 counts as unset and adds no entry.
 */
package com.dratara.pracg.views.sticker;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

/**
 * Tab button of the sticker panel: shows the normal image and background, and the checked ones
 * while pressed.
 */
public class CheckedImageButton extends ImageButton {
    private int normalImageId;
    private int checkedImageId;
    private int normalBkResId;
    private int checkedBkResId;

    public CheckedImageButton(Context context) {
        super(context);
    }

    public void setNormalImageId(int resId) {
        normalImageId = resId;
        updateImage();
    }

    public void setCheckedImageId(int resId) {
        checkedImageId = resId;
        updateImage();
    }

    public void setNormalBkResId(int resId) {
        normalBkResId = resId;
        updateBackground();
    }

    public void setCheckedBkResId(int resId) {
        checkedBkResId = resId;
        updateBackground();
    }

    /**
     * Same padding on all four sides.
     */
    public void setPaddingValue(int value) {
        setPadding(value, value, value, value);
    }

    private void updateImage() {
        setImageDrawable(states(normalImageId, checkedImageId));
    }

    private void updateBackground() {
        setBackground(states(normalBkResId, checkedBkResId));
    }

    private StateListDrawable states(int normal, int checked) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry has to come first, because a StateListDrawable uses the first matching
        // entry and the empty state set below matches every state.
        if (checked != 0) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(checked));
        }
        if (normal != 0) {
            drawable.addState(new int[]{}, getResources().getDrawable(normal));
        }
        return drawable;
    }
}
