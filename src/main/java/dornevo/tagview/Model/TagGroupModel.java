/*
 * Mutable holder for one tag: its text, id, text size, direction, position, four paddings, style
 * flags and a from-server flag. Its getters and setters only store and return values, with no
 * checks. As TagAddDialog fills it, the sizes and paddings are pixel values divided by the display
 * width, so they are fractions of the screen width rather than pixels.
 */
package dornevo.tagview.Model;

public class TagGroupModel {
    public String message;
    public String objectId;
    /**
     * As TagAddDialog sets it, this is the text size in pixels divided by the display width. For
     * example, 33 px on a 1080-px-wide screen gives about 0.0306.
     */
    public double  textSize;
    /**
     * TagAddDialog stores DIRECTION.getValue() here.
     */
    public int direction;
    private boolean isFromServer = false;

    /**
     * Paddings are fractions of the display width. The default 0.0025 is 2.7 px on a 1080-px-wide
     * screen.
     */
    private float padding_l = 0.0025f;

    private float padding_r = 0.0025f;

    private float padding_t = 0.0025f;

    private float padding_b = 0.0025f;

    /**
     * Both default to 0, and TagAddDialog sets both to 0.5 for a new tag.
     */
    private float percentX;
    private float percentY;

    private boolean isTransparent =false;
    private boolean isBold = false;
    private boolean isItalic = false;
    private boolean isUnderLine = false;

    public boolean isTransparent() {
        return isTransparent;
    }

    public void setTransparent(boolean transparent) {
        isTransparent = transparent;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    public boolean isUnderLine() {
        return isUnderLine;
    }

    public void setUnderLine(boolean underLine) {
        isUnderLine = underLine;
    }

    public float getPadding_l() {
        return padding_l;
    }

    public void setPadding_l(float padding_l) {
        this.padding_l = padding_l;
    }

    public float getPadding_r() {
        return padding_r;
    }

    public void setPadding_r(float padding_r) {
        this.padding_r = padding_r;
    }

    public float getPadding_t() {
        return padding_t;
    }

    public void setPadding_t(float padding_t) {
        this.padding_t = padding_t;
    }

    public float getPadding_b() {
        return padding_b;
    }

    public void setPadding_b(float padding_b) {
        this.padding_b = padding_b;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    public void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }

    public float getPercentX() {
        return percentX;
    }

    public void setPercentX(float percentX) {
        this.percentX = percentX;
    }

    public float getPercentY() {
        return percentY;
    }

    public void setPercentY(float percentY) {
        this.percentY = percentY;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public double getTextSize() {
        return textSize;
    }

    public void setTextSize(double textSize) {
        this.textSize = textSize;
    }
}
