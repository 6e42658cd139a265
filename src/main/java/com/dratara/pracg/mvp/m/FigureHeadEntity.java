/*
 * Holds the header of a person entry: the object id, and serverData with the name, names, face and
 * description, reusing WikiAnimEntity's Names and Face types. The birthday is kept as a separate,
 * settable String beside serverData.
 */
package com.dratara.pracg.mvp.m;

/**
 * 人物条目 WikiFigure / WikiVirtualFigure 的头部（AVObject.toString() 的JSON）
 */
public class FigureHeadEntity {
    private String objectId;
    private ServerData serverData;
    private String birthday; //body.birthday 可能是字符串或数组，单独取出

    public String getObjectId() {
        return objectId;
    }

    public ServerData getServerData() {
        return serverData;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * AnimCharacterEntity.Charcter also uses this type for each character or cast member.
     */
    public static class ServerData {
        private String name;
        private WikiAnimEntity.Names names;
        private WikiAnimEntity.Face face;
        private String description;

        public String getName() {
            return name;
        }

        public WikiAnimEntity.Names getNames() {
            return names;
        }

        public WikiAnimEntity.Face getFace() {
            return face;
        }

        public String getDescription() {
            return description;
        }
    }
}
