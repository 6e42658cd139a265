// Stand-in for LeanCloud's MessageHandler (com.avos.avoscloud.im.v2): receives messages for an open client.
package com.avos.avoscloud.im.v2;

public abstract class MessageHandler<T extends AVIMMessage> {
    public abstract void onMessage(T message, AVIMConversation conversation, AVIMClient client);
}
