/*
 * Maps an AlbumPicComment JSON in nested layers that match it. The serverData layer holds the
 * content, the author and parent_id. The author has its own serverData layer with username and
 * icon, so reading a name takes three null-checked steps.
 */
package com.dratara.pracg.Entity;

/**
 * 图片评论 AlbumPicComment（AVObject.toString() 的JSON）：作者、内容和被回复的父评论
 */
public class PicCommentEntity {
    private String objectId;
    private ServerData serverData;

    public String getObjectId() {
        return objectId;
    }

    public ServerData getServerData() {
        return serverData;
    }

    public static class ServerData {
        private String content;
        private Author author;
        /**
         * parent_id is itself a PicCommentEntity, so a reply chain nests to any depth. It is null
         * when the JSON has no parent, so each level must be null-checked.
         */
        private PicCommentEntity parent_id;

        public String getContent() {
            return content;
        }

        public Author getAuthor() {
            return author;
        }

        public PicCommentEntity getParent_id() {
            return parent_id;
        }
    }

    public static class Author {
        private String objectId;
        private AuthorData serverData;

        public String getObjectId() {
            return objectId;
        }

        public AuthorData getServerData() {
            return serverData;
        }
    }

    public static class AuthorData {
        private String username;
        private String icon;

        public String getUsername() {
            return username;
        }

        public String getIcon() {
            return icon;
        }
    }
}
