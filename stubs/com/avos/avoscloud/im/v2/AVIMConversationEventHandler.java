// Stand-in for LeanCloud's AVIMConversationEventHandler (com.avos.avoscloud.im.v2): conversation events for a client.
package com.avos.avoscloud.im.v2;

import java.util.List;

public abstract class AVIMConversationEventHandler {
    public abstract void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy);

    public abstract void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String invitedBy);

    public abstract void onKicked(AVIMClient client, AVIMConversation conversation, String kickedBy);

    /** Also called for the other members when a conversation is created with them. */
    public abstract void onInvited(AVIMClient client, AVIMConversation conversation, String operator);

    /** On open, per conversation, how many messages came while the client was closed (count-only mode). */
    public void onOfflineMessagesUnread(AVIMClient client, AVIMConversation conversation, int unreadCount) {
    }
}
