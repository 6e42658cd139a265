/*
 * Maps a WikiBook JSON. Under serverData sit the name, the names and face objects, author, type
 * and bookage; it has only getters.
 */
package com.dratara.pracg.Entity;

import com.dratara.pracg.mvp.m.WikiAnimEntity;

/**
 * 漫画条目 WikiBook（AVObject.toString() 的JSON）
 */
public class WikiComicEntity {
    private ServerData serverData;

    public ServerData getServerData() {
        return serverData;
    }

    public static class ServerData {
        private String name;
        /**
         * Names and Face are WikiAnimEntity's nested types, so comic and anime entries share one
         * shape for these two objects.
         */
        private WikiAnimEntity.Names names;
        private WikiAnimEntity.Face face;
        private String author;
        private String type;
        private String bookage;

        public String getName() {
            return name;
        }

        public WikiAnimEntity.Names getNames() {
            return names;
        }

        public WikiAnimEntity.Face getFace() {
            return face;
        }

        public String getAuthor() {
            return author;
        }

        public String getType() {
            return type;
        }

        public String getBookage() {
            return bookage;
        }
    }
}
