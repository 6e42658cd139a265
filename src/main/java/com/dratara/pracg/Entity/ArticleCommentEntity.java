/*
 * Holds one reply to a post comment: the writer's id, name and icon, the reply's content pieces
 * and its time. It is set through plain setters, which do no checks.
 */
package com.dratara.pracg.Entity;

import java.util.Date;
import java.util.List;

/**
 * 帖子评论的一条回复
 */
public class ArticleCommentEntity {
    private String objectid;
    private String userid;
    private String username;
    private String icon;
    /**
     * The content is a list of CommentContent pieces, so one reply can hold several parts; it is
     * null until set.
     */
    private List<CommentContent> contents;
    /**
     * The time is kept as a Date, not as text, so formatting is left to whoever shows it.
     */
    private Date time;

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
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

    public List<CommentContent> getContents() {
        return contents;
    }

    public void setContents(List<CommentContent> contents) {
        this.contents = contents;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
