// Stand-in for LeanCloud's AVIMMessageHandler (com.avos.avoscloud.im.v2): handler for any message; override onMessage.
package com.avos.avoscloud.im.v2;

public class AVIMMessageHandler extends MessageHandler<AVIMMessage> {
    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
