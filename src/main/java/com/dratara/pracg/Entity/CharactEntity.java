/*
 * Holds one entry of a character or cast list: an id, a name, an icon and two separate descriptive
 * texts. It is set through plain setters with no checks.
 */
package com.dratara.pracg.Entity;

/**
 * 角色/演职员列表的一项
 */
public class CharactEntity {
    /**
     * The field is objectid with a lowercase d, unlike the objectId of the JSON-mapped entities.
     */
    private String objectid;
    private String name;
    private String icon;
    private String desp;        //人物简介
    private String description; //在作品中的说明，如配音

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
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

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
