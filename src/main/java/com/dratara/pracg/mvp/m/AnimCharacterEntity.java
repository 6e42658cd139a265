/*
 * Holds the characters or cast-and-staff section of an entry's detail under a title. The isEmpty
 * flag is fixed at construction and the list is set later. Each Charcter has a figure's object id,
 * serverData that reuses FigureHeadEntity.ServerData, a description of its part in this work, and
 * whether it is fictional.
 */
package com.dratara.pracg.mvp.m;

import java.util.List;

/**
 * 条目详情中的角色或演职员部分
 */
public class AnimCharacterEntity {
    private String title;
    private boolean isEmpty;
    private List<Charcter> charcters;

    /**
     * title and isEmpty cannot change after construction; charcters stays null until setCharcters
     * is called.
     */
    public AnimCharacterEntity(String title, boolean isEmpty) {
        this.title = title;
        this.isEmpty = isEmpty;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public List<Charcter> getCharcters() {
        return charcters;
    }

    public void setCharcters(List<Charcter> charcters) {
        this.charcters = charcters;
    }

    /**
     * 一个人物 WikiFigure / WikiVirtualFigure（AVObject.toString() 的JSON）
     */
    public static class Charcter {
        /**
         * objectId and serverData have no setters. description and isVirtual can be changed after
         * the object is built.
         */
        private String objectId;
        private FigureHeadEntity.ServerData serverData;
        private String description; //在该作品中的说明，如配音
        private boolean isVirtual;  //虚拟人物（角色）还是现实人物（演职员）

        public String getObjectId() {
            return objectId;
        }

        public FigureHeadEntity.ServerData getServerData() {
            return serverData;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isVirtual() {
            return isVirtual;
        }

        public void setVirtual(boolean virtual) {
            isVirtual = virtual;
        }
    }
}
