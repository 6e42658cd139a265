/*
 * Holds one post in the home list: its id, list position, title, content, one image, time text,
 * author id, name and icon, three counters and an elite flag. It is set through plain setters with
 * no checks.
 */
package com.dratara.pracg.Entity;

/**
 * 首页帖子列表的一项
 */
public class MainListItemEntity {
    private String id;
    /**
     * The index is a plain field; nothing here updates it when rows are inserted, removed or
     * moved.
     */
    private int index; //在列表中的位置
    private String title;
    private String content;
    private String image;
    /**
     * The time is text and is shown as given; nothing here parses it.
     */
    private String time;
    private String icon;
    private String authorId;
    private String authorName;
    /**
     * The three counters start at 0 until set, and nothing here keeps them from going negative.
     */
    private int comment_count;
    private int admire_count;
    private int collect_count;
    /**
     * The field is named isElite, but its accessors are isElite and setElite. Under the usual
     * JavaBean rules a bean tool sees a boolean property named elite, not isElite.
     */
    private boolean isElite; //精华

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getAdmire_count() {
        return admire_count;
    }

    public void setAdmire_count(int admire_count) {
        this.admire_count = admire_count;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public boolean isElite() {
        return isElite;
    }

    public void setElite(boolean elite) {
        isElite = elite;
    }
}
