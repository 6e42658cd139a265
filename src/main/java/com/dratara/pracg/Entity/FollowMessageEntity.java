/*
 * Holds one follow notice: the AVUser who acted and the time as text, set through plain setters.
 */
package com.dratara.pracg.Entity;

import com.avos.avoscloud.AVUser;

/**
 * 消息：有人关注了你
 */
public class FollowMessageEntity {
    /**
     * operateUser is the one who followed, not the one being followed.
     */
    private AVUser operateUser;
    private String time;

    public AVUser getOperateUser() {
        return operateUser;
    }

    public void setOperateUser(AVUser operateUser) {
        this.operateUser = operateUser;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
