/*
 * Fetches the users the current user follows, asynchronously, through LeanCloud's followee query.
 */
package com.dratara.pracg.chat.friends;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.chat.model.LeanchatUser;

/**
 * 好友：当前用户关注的人
 */
public class FriendsManager {

    /**
     * @param isForce 是否强制从服务器获取；没有本地缓存，总是从服务器获取
     */
    public static void fetchFriends(boolean isForce, FindCallback<LeanchatUser> callback) {
        AVQuery<LeanchatUser> query = AVUser.followeeQuery(LeanchatUser.getCurrentUserId(), LeanchatUser.class);
        // 关注的人的资料（用户名、头像）随查询一起取回
        query.include("followee");
        // Results and errors reach only the supplied callback; the method returns at once.
        query.findInBackground(callback);
    }
}
