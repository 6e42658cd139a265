/*
 * Contract for a tag view. The tag, measure and layout methods mirror android View's signatures,
 * so a View subclass already provides them. It adds setters for the text, direction, padding in
 * dp, text size and text style.
 */
package dornevo.tagview.views;

import dornevo.tagview.DIRECTION;

public interface ITagView {
    void setTag(Object obj);
    void setTag(int key, Object obj);
    Object getTag();
    int getMeasuredWidth();
    int getMeasuredHeight();
    int getLeft();
    int getTop();
    int getRight();
    int getBottom();
    void layout(int l, int t, int r, int b);
    void setTagText(String text);
    void setDirection(DIRECTION direction);
    DIRECTION getDirection();
    void setPaddingDp(int left,int right,int top,int bottom);
    void setTagTextSize(float size);
    void setTextStyle(boolean isBold,boolean isItalic,boolean isUnderline);
}
