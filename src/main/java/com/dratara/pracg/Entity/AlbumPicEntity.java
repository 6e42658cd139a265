/*
 * Holds one picture returned by the album interface, filled by Gson through its fields. It has
 * only getters, so every value comes from the parsed JSON.
 */
package com.dratara.pracg.Entity;

/**
 * 相册接口返回的一张图片（Gson解析）
 */
public class AlbumPicEntity {
    private String objectId;
    private String img;
    private String description;
    private int width;
    private int height;

    public String getObjectId() {
        return objectId;
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
