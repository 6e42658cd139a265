/*
 * Maps the part of an AlbumPic JSON that points to its album class, as
 * serverData.albumclass.objectId, nested to match the JSON. Any level missing from the JSON is
 * null.
 */
package com.dratara.pracg.Entity;

/**
 * AlbumPic 对象（AVObject.toString() 的JSON）中所属相册分类的指针
 */
public class Albumclassentity {
    private ServerData serverData;

    public ServerData getServerData() {
        return serverData;
    }

    public static class ServerData {
        private AlbumClass albumclass;

        public AlbumClass getAlbumclass() {
            return albumclass;
        }
    }

    public static class AlbumClass {
        private String objectId;

        public String getObjectId() {
            return objectId;
        }
    }
}
