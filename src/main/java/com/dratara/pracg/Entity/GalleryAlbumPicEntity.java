/*
 * Maps an AlbumPic JSON. The objectId and updatedAt sit at the top level, while the picture's url
 * and name sit under serverData, as in the JSON. It has only getters, so values come from parsing.
 */
package com.dratara.pracg.Entity;

/**
 * 相册图片 AlbumPic（AVObject.toString() 的JSON）
 */
public class GalleryAlbumPicEntity {
    private String objectId;
    private String updatedAt;
    private ServerData serverData;

    public String getObjectId() {
        return objectId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public ServerData getServerData() {
        return serverData;
    }

    public static class ServerData {
        private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }
}
