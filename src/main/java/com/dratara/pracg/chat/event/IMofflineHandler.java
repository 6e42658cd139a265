/*
 * Process-wide handler for chat conversation events, created lazily as one shared instance. Only
 * the offline-unread callback has an effect. It adds counts to App's total and raises the
 * new-message flag that ChatActivity clears on resume.
 */
package com.dratara.pracg.chat.event;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.dratara.pracg.base.App;

import java.util.List;

/**
 * 会话事件：登录时把离线期间收到的未读消息数记到App上，首页和消息页据此显示未读
 */
public class IMofflineHandler extends AVIMConversationEventHandler {

    private static IMofflineHandler instance;

    public static synchronized IMofflineHandler getInstance() {
        if (instance == null) {
            instance = new IMofflineHandler();
        }
        return instance;
    }

    @Override
    public void onOfflineMessagesUnread(AVIMClient client, AVIMConversation conversation, int unreadCount) {
        App app = App.getApp();
        // Zero counts and a missing App are ignored; otherwise counts accumulate, so a
        // getMessageCount of 3 plus an unreadCount of 2 stores 5.
        if (unreadCount > 0 && app != null) {
            app.setUnReadMessageCount(app.getMessageCount() + unreadCount);
            app.setHasNewIMMessage(true);
        }
    }

    @Override
    public void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy) {
    }

    @Override
    public void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String invitedBy) {
    }

    @Override
    public void onKicked(AVIMClient client, AVIMConversation conversation, String kickedBy) {
    }

    @Override
    public void onInvited(AVIMClient client, AVIMConversation conversation, String operator) {
    }
}
