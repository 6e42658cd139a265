/*
 * Holds one post from a circle related to an entry: the title, content, an image, the poster's
 * name and icon, the update time and its WikiPosition. isEmpty marks a placeholder row. Every
 * field is a plain getter and setter pair, defaulting to null or false.
 */
package com.dratara.pracg.mvp.m;

import java.util.Date;

/**
 * 条目详情中相关圈子的一篇帖子
 */
public class WikiTopicEntity {
    /**
     * Set only through setEmpty and independent of the other fields.
     */
    private boolean isEmpty;
    private WikiPosition wikiPosition;
    private String title;
    private String content;
    /**
     * The post has a single image string, and icon is separate from it.
     */
    private String image;
    private String username;
    private String icon;
    /**
     * A Date, matching AnimCommmentEntity's updatedAt.
     */
    private Date updatedAt;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public WikiPosition getWikiPosition() {
        return wikiPosition;
    }

    public void setWikiPosition(WikiPosition wikiPosition) {
        this.wikiPosition = wikiPosition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
