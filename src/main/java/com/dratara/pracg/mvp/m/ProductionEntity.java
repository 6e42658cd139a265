/*
 * Holds the related works section of a person entry: an isEmpty flag and a list of works. Each
 * work has an id, a class name, a name and an icon. All fields are plain getters and setters.
 */
package com.dratara.pracg.mvp.m;

import java.util.List;

/**
 * 人物条目中的相关作品
 */
public class ProductionEntity {
    /**
     * Set independently of datas, which starts null.
     */
    private boolean isEmpty;
    private List<DataEntity> datas;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public List<DataEntity> getDatas() {
        return datas;
    }

    public void setDatas(List<DataEntity> datas) {
        this.datas = datas;
    }

    /**
     * 一部作品：WikiAnime 或 WikiBook 等
     */
    public static class DataEntity {
        private String id;
        /**
         * Together with id, this names one work. The two are set separately, and nothing checks
         * the pair.
         */
        private String classname;
        private String name;
        private String icon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
