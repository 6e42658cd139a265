/*
 * Holds a comment's content string, a textUrl string and an isTextUrl flag that starts false, all
 * through plain accessors.
 */
package com.dratara.pracg.Entity;

/**
 * 通用评论内容
 */
public class CommentContent {
    boolean isTextUrl = false;
    String content;
    String textUrl;

    public boolean isTextUrl() {
        return isTextUrl;
    }

    /**
     * This boolean overload sets only the isTextUrl flag, while the String overload below sets
     * textUrl.
     */
    public void setTextUrl(boolean gallery) {
        this.isTextUrl = gallery;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTextUrl() {
        return textUrl;
    }

    public void setTextUrl(String textUrl) {
        this.textUrl = textUrl;
    }
}
