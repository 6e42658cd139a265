/*
 * Holds one pinned post on the home page: its id, title, icon, author id and a flag for the last
 * pinned item. It is set through plain setters.
 */
package com.dratara.pracg.Entity;

/**
 * 首页置顶帖
 */
public class MainStickEntity {
    private String id;
    private String title;
    private String icon;
    private String userid;
    private boolean isEnd; //是否是最后一条置顶

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * As with the elite flag in the home list item, the field isEnd gives a bean property named
     * end through isEnd and setEnd.
     */
    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }
}
