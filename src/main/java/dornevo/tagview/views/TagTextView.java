/*
 * A plain tag label that draws black text on white with 1 dp of padding on each side and
 * implements ITagView for the tag groups. The size given to the double constructor is in pixels,
 * while setTagTextSize converts pixels to sp. Bold, italic and underline are drawn by the text
 * paint.
 */
package dornevo.tagview.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import dornevo.tagview.DIRECTION;
import dornevo.tagview.utils.DpUtils;
import dornevo.tagview.utils.T;

public class TagTextView extends TextView implements ITagView {
    private int paddingDp = 1;
    private double textSize = 11;
    private DIRECTION mDirection;

    public TagTextView(Context context) {
        this(context, null);
        textSize = 11;
    }

    public TagTextView(Context context, double textSize) {
        super(context);
        this.textSize = textSize;
        setTextColor(Color.BLACK);
        T.l("TagTextView textSize:" + textSize);
        // The size is in raw pixels, as computed from a fraction of the image width.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        setBackgroundColor(Color.WHITE);
        setPadding(DpUtils.Dp2Px(getContext(), paddingDp), DpUtils.Dp2Px(getContext(), paddingDp), DpUtils.Dp2Px(getContext(), paddingDp), DpUtils.Dp2Px(getContext(), paddingDp));
    }

    public TagTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(Color.BLACK);
        // Field initializers have already run here, so this is 11, read as sp.
        setTextSize((int) textSize);
        setBackgroundColor(Color.WHITE);
        setPadding(DpUtils.Dp2Px(getContext(), paddingDp), DpUtils.Dp2Px(getContext(), paddingDp), DpUtils.Dp2Px(getContext(), paddingDp), DpUtils.Dp2Px(getContext(), paddingDp));
    }

    @Override
    public void setPaddingDp(int l, int r, int t, int b) {
        // Arguments come as left, right, top, bottom and are reordered to the View order of left,
        // top, right, bottom; they are used as pixels.
        setPadding(l, t, r, b);
    }

    @Override
    public void setDirection(DIRECTION direction) {
        mDirection = direction;
    }

    @Override
    public DIRECTION getDirection() {
        return mDirection;
    }

    @Override
    public void setTagText(String messsage) {
        setText(messsage);
    }

    @Override
    public void setTextStyle(boolean isBold, boolean isItalic, boolean isUnderLine) {
        TextPaint textPaint = getPaint();
        textPaint.setFakeBoldText(isBold);
        // A negative skew slants the text forward to look italic.
        textPaint.setTextSkewX(isItalic ? -0.4f : 0f);
        textPaint.setUnderlineText(isUnderLine);
    }

    @Override
    public void setTagTextSize(float size) {
        // Converts pixels to sp, because setTextSize with no unit reads its value as sp.
        setTextSize(DpUtils.px2sp(getContext(), size));
    }
}
