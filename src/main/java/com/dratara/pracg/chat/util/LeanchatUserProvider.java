/*
 * Supplies chat user profiles to the chat kit. It queries _User for the requested ids in one OR
 * query and maps each result to an LCChatKitUser of id, username and icon.
 */
package com.dratara.pracg.chat.util;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.List;

import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfileProvider;
import cn.leancloud.chatkit.LCChatProfilesCallBack;

/**
 * 聊天中的用户资料：按id从 _User 表取用户名和头像
 */
public class LeanchatUserProvider implements LCChatProfileProvider {

    @Override
    public void fetchProfiles(List<String> userIdList, final LCChatProfilesCallBack profilesCallBack) {
        if (userIdList == null || userIdList.isEmpty()) {
            // A null or empty id list answers at once with no users and no error, without a server
            // call.
            profilesCallBack.done(new ArrayList<LCChatKitUser>(), null);
            return;
        }
        List<AVQuery<AVObject>> queries = new ArrayList<>();
        for (String id : userIdList) {
            AVQuery<AVObject> q = new AVQuery<>("_User");
            q.whereEqualTo("objectId", id);
            queries.add(q);
        }
        // One objectId condition per id, OR-ed together, fetches all requested users in a single
        // request.
        AVQuery.or(queries).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<LCChatKitUser> users = new ArrayList<>();
                if (list != null) {
                    for (AVObject user : list) {
                        users.add(new LCChatKitUser(user.getObjectId(), user.getString("username"), user.getString("icon")));
                    }
                }
                // Ids with no matching user produce no entry; when no list comes back, the
                // callback gets an empty list along with e.
                profilesCallBack.done(users, e);
            }
        });
    }
}
