/*
 * Holds the album section of an entry's detail: an isEmpty flag and a list of album classes, each
 * with an id and a name.
 */
package com.dratara.pracg.mvp.m;

import java.util.List;

/**
 * 条目详情中的相册部分
 */
public class AnimAlbumEntity {
    /**
     * Set only through setEmpty. Nothing here derives it from albumPics, which starts null.
     */
    private boolean isEmpty;
    private List<AlbumPic> albumPics;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public List<AlbumPic> getAlbumPics() {
        return albumPics;
    }

    public void setAlbumPics(List<AlbumPic> albumPics) {
        this.albumPics = albumPics;
    }

    /**
     * 一个相册分类 AlbumClass
     */
    public static class AlbumPic {
        /**
         * Id of one album class, paired with its display name.
         */
        private String albumClassId;
        private String name;

        public String getAlbumClassId() {
            return albumClassId;
        }

        public void setAlbumClassId(String albumClassId) {
            this.albumClassId = albumClassId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
