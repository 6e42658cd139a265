/*
 * Holds what the header of a post's detail page shows: title, content, the author's name and icon,
 * a date string, gname, glogo and one image. It is set through plain setters with no checks.
 */
package com.dratara.pracg.Entity;

/**
 * 帖子详情的头部
 */
public class CircleArticleHeadEntity {
    private String content;
    private String title;
    private String username;
    private String icon;
    /**
     * The date is kept as already formatted text, so no conversion happens here.
     */
    private String dateString;
    private String gname;
    private String glogo;
    /**
     * The image is a single string, so the header holds at most one picture.
     */
    private String image;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getGlogo() {
        return glogo;
    }

    public void setGlogo(String glogo) {
        this.glogo = glogo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
