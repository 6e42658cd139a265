/*
 * Holds one picture in album reading: an id, an image address, a picture name and its size in
 * pixels. It is set through plain setters.
 */
package com.dratara.pracg.Entity;

/**
 * 相册阅读中的一张图片
 */
public class ComicAlbumEntity {
    private String id;
    private String imgurl;
    private String picname;
    /**
     * Width and height stay 0 until set, so any ratio computed from them must handle zero.
     */
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getPicname() {
        return picname;
    }

    public void setPicname(String picname) {
        this.picname = picname;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
