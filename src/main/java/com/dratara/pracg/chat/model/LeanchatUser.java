/*
 * AVUser subclass used as the typed result of user queries, with a null-safe current-user id
 * helper.
 */
package com.dratara.pracg.chat.model;

import com.avos.avoscloud.AVUser;

/**
 * 聊天中使用的用户
 */
public class LeanchatUser extends AVUser {

    /**
     * @return 当前登录用户的id，未登录时为null
     */
    public static String getCurrentUserId() {
        AVUser user = AVUser.getCurrentUser();
        return user == null ? null : user.getObjectId();
    }
}
