/*
 * Holds the episodes or chapters section of an entry's detail. Each Episode has an object id and
 * serverData holding a title and a body with the url. The nested fields have getters only.
 */
package com.dratara.pracg.mvp.m;

import java.util.List;

/**
 * 条目详情中的剧集/章节部分
 */
public class AnimEpisodeEntity {
    private boolean isEmpty;
    private List<Episode> episodeList;

    /**
     * Leaves isEmpty false; episodeList stays null until setEpisodeList is called.
     */
    public AnimEpisodeEntity() {
    }

    /**
     * @param isEmpty 没有剧集时用作占位
     */
    public AnimEpisodeEntity(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public List<Episode> getEpisodeList() {
        return episodeList;
    }

    public void setEpisodeList(List<Episode> episodeList) {
        this.episodeList = episodeList;
    }

    /**
     * 一集/一话 WikiAnimeDrama / WikiBookDrama（AVObject.toString() 的JSON）
     */
    public static class Episode {
        /**
         * The url is reached through episode.getServerData().getBody().getUrl(). Each step returns
         * a field that has no default value.
         */
        private String objectId;
        private ServerData serverData;

        public String getObjectId() {
            return objectId;
        }

        public ServerData getServerData() {
            return serverData;
        }
    }

    public static class ServerData {
        private String title;
        private Body body;

        public String getTitle() {
            return title;
        }

        public Body getBody() {
            return body;
        }
    }

    public static class Body {
        private String url; //观看/阅读地址

        public String getUrl() {
            return url;
        }
    }
}
