/*
 * Holds one short review in an entry's detail: the reviewer's id, name and icon, the text and
 * update time, and the WikiPosition it refers to. isEmpty marks a row with no review. Every field
 * is a plain getter and setter pair.
 */
package com.dratara.pracg.mvp.m;

import java.util.Date;

/**
 * 条目详情中的一条短评
 */
public class AnimCommmentEntity {
    /**
     * Set only through setEmpty and independent of the other fields, which stay null unless set.
     */
    private boolean isEmpty;
    /**
     * WikiTopicEntity carries the same type.
     */
    private WikiPosition wikiPosition;
    private String userid;
    private String username;
    private String icon;
    private String content;
    /**
     * Stored as a Date, unlike MessageAtInArticleEntity, whose createAt is a String.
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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
