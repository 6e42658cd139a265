/*
 * Draws a red badge with fully rounded ends on a TextView. With text, it measures as usual but is
 * made at least as wide as it is tall, so a single digit shows as a circle. With empty text, which
 * setHighLightMode sets, it measures as a fixed 8dp dot whatever the measure specs say.
 */
package com.dratara.pracg.views.badge;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 红色角标：有文字时是显示数字的红色圆角块，没有文字时（高亮模式）是一个小红点。
 */
public class MaterialBadgeTextView extends TextView {

    private final int mDotSize;

    public MaterialBadgeTextView(Context context) {
        this(context, null);
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDotSize = (int) (8 * density);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xfff44336);
        // The radius is far larger than any badge height, so the ends are always semicircles.
        background.setCornerRadius(100 * density);
        setBackground(background);
        setTextColor(0xffffffff);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
    }

    /** 只显示小红点，不显示数字。 */
    public void setHighLightMode() {
        setText("");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TextUtils.isEmpty(getText())) {
            // For the dot, the parent's measure specs are ignored.
            setMeasuredDimension(mDotSize, mDotSize);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: "5" measured at 12x20 becomes 20x20, while "99+" stays wider than it is tall.
        if (getMeasuredWidth() < getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }
}
