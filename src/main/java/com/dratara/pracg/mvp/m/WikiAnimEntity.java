/*
 * Holds an anime or comic entry parsed from its JSON, plus four fields for the current user's
 * state: whether a review is still allowed, whether the user follows the entry, the chosen
 * viewpoint and the review text. serverData and its nested types have getters only. The user-state
 * fields have setters, so they can be filled in after parsing. FigureHeadEntity reuses Names and
 * Face. Comment holds the good, general and bad counts and a total.
 */
package com.dratara.pracg.mvp.m;

import java.util.List;

/**
 * 动画/漫画条目（AVObject.toString() 的JSON），以及当前用户对它的评价和关注状态
 */
public class WikiAnimEntity {
    private ServerData serverData;

    /**
     * Defaults to true, so a new entry allows reviewing until this is set otherwise.
     */
    private boolean enableComment = true; //当前用户还能评价
    /**
     * False until setFollow is called.
     */
    private boolean follow;
    /**
     * Starts as "" rather than null, so equals can be called on it before any review is loaded.
     */
    private String viewpoint = "";        //当前用户的评价：好看/尚可/渣作
    /**
     * No default, so it stays null until setCommentcontent is called.
     */
    private String commentcontent;

    public ServerData getServerData() {
        return serverData;
    }

    public boolean isEnableComment() {
        return enableComment;
    }

    public void setEnableComment(boolean enableComment) {
        this.enableComment = enableComment;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public String getViewpoint() {
        return viewpoint;
    }

    public void setViewpoint(String viewpoint) {
        this.viewpoint = viewpoint;
    }

    public String getCommentcontent() {
        return commentcontent;
    }

    public void setCommentcontent(String commentcontent) {
        this.commentcontent = commentcontent;
    }

    public static class ServerData {
        private String name;
        private Names names;
        private Face face;
        private String description;
        private String author;
        /**
         * director, subject and publish_time are lists, while author is a single String.
         */
        private List<String> director;
        private List<String> subject;
        private List<String> publish_time;
        private Body body;
        private Comment comment;

        public String getName() {
            return name;
        }

        public Names getNames() {
            return names;
        }

        public Face getFace() {
            return face;
        }

        public String getDescription() {
            return description;
        }

        public String getAuthor() {
            return author;
        }

        public List<String> getDirector() {
            return director;
        }

        public List<String> getSubject() {
            return subject;
        }

        public List<String> getPublish_time() {
            return publish_time;
        }

        public Body getBody() {
            return body;
        }

        public Comment getComment() {
            return comment;
        }
    }

    public static class Names {
        private String zh;
        private String jp;
        private String en;

        public String getZh() {
            return zh;
        }

        public String getJp() {
            return jp;
        }

        public String getEn() {
            return en;
        }
    }

    public static class Face {
        private String large;
        private String middle;
        private String small;

        public String getLarge() {
            return large;
        }

        public String getMiddle() {
            return middle;
        }

        public String getSmall() {
            return small;
        }
    }

    public static class Body {
        private String type;
        /**
         * Kept as a String, so callers must parse it before doing arithmetic.
         */
        private String episode; //话数

        public String getType() {
            return type;
        }

        public String getEpisode() {
            return episode;
        }
    }

    /**
     * 评价统计
     */
    public static class Comment {
        /**
         * Counts are longs. good, general and bad are stored apart from count, and nothing here
         * checks that they add up.
         */
        private long good;
        private long general;
        private long bad;
        private long count;

        public long getGood() {
            return good;
        }

        public long getGeneral() {
            return general;
        }

        public long getBad() {
            return bad;
        }

        public long getCount() {
            return count;
        }
    }
}
