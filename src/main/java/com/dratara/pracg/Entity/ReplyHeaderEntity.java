/*
 * Holds one comment entry: the author's id, name and icon, the entry's own id, text and time, and
 * the id, author and text of a parent comment. It contains no logic; each getter returns the
 * stored field and each setter overwrites it.
 */
package com.dratara.pracg.Entity;

import java.util.Date;

public class ReplyHeaderEntity {
    //头像
    private String icon;
    /**
     * Defaults to 0 until setIndex is called; nothing here checks its range.
     */
    private int index = 0;
    private String userid;  //用户id
    private String username; //用户名
    /**
     * The parent_* fields start null and this class never fills them, so readers must allow null
     * for an entry without a parent.
     */
    private String parent_userid;//父评论 用户id
    private String parent_username;//父评论 用户名
    private String objectid;//本评论id
    private String parent_objectid; //父评论id
    private String content; //本评论内容
    private String parent_content; //父评论内容
    /**
     * The getter and setter pass the same Date reference through, so mutating the returned Date
     * changes this entity.
     */
    private Date time;

    /**
     * Independent of the parent_* fields: setting it neither fills nor clears them, and filling
     * them does not set it.
     */
    private boolean isReference = false;//本评论是否引用了

    public boolean isReference() {
        return isReference;
    }

    public void setReference(boolean reference) {
        isReference = reference;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getParent_userid() {
        return this.parent_userid;
    }

    public void setParent_userid(String parent_userid) {
        this.parent_userid = parent_userid;
    }

    public String getParent_username() {
        return this.parent_username;
    }

    public void setParent_username(String parent_username) {
        this.parent_username = parent_username;
    }

    public String getObjectid() {
        return this.objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getParent_objectid() {
        return this.parent_objectid;
    }

    public void setParent_objectid(String parent_objectid) {
        this.parent_objectid = parent_objectid;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getParent_content() {
        return this.parent_content;
    }

    public void setParent_content(String parent_content) {
        this.parent_content = parent_content;
    }

    public Date getTime() {
        return this.time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
