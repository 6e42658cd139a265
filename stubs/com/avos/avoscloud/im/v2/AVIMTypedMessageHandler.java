// Stand-in for LeanCloud's AVIMTypedMessageHandler (com.avos.avoscloud.im.v2): handler for typed messages; override onMessage.
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> extends MessageHandler<T> {
    @Override
    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
