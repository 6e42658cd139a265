// Stand-in for LeanCloud's AVIMMessage (com.avos.avoscloud.im.v2): sender, conversation, id and time are set on send.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    String conversationId;
    String from;
    String messageId;
    long timestamp;

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
