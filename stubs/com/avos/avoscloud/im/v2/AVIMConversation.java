// Stand-in for LeanCloud's AVIMConversation (com.avos.avoscloud.im.v2): one client's view of an in-process conversation.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMConversation {
    /**
     * Every conversation lives in this in-process map shared by all clients, unlike LeanCloud,
     * which keeps conversations and their history on its server.
     */
    static final Map<String, Data> STORE = new LinkedHashMap<>();

    /** What all members share: id, name, members, attributes and history. */
    static final class Data {
        final String id = newId();
        final String name;
        final List<String> members;
        final Map<String, Object> attributes = new HashMap<>();
        final List<AVIMMessage> messages = new ArrayList<>();
        long updatedAt = System.currentTimeMillis();

        Data(String name, List<String> members, Map<String, Object> attributes) {
            this.name = name;
            this.members = members;
            if (attributes != null) {
                this.attributes.putAll(attributes);
            }
        }
    }

    private final AVIMClient client;
    final Data data;

    AVIMConversation(AVIMClient client, Data data) {
        this.client = client;
        this.data = data;
    }

    public String getConversationId() {
        return data.id;
    }

    public String getName() {
        return data.name;
    }

    public List<String> getMembers() {
        return new ArrayList<>(data.members);
    }

    public Object getAttribute(String key) {
        return data.attributes.get(key);
    }

    /** Stores the message and hands it to every other member's client. */
    public void sendMessage(AVIMMessage message, final AVIMConversationCallback callback) {
        if (!client.isOpen()) {
            final AVIMException e = client.notOpen();
            AVIMClient.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(e);
                }
            });
            return;
        }
        message.conversationId = data.id;
        message.from = client.getClientId();
        message.messageId = newId();
        message.timestamp = System.currentTimeMillis();
        data.messages.add(message);
        data.updatedAt = message.timestamp;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
        for (String member : data.members) {
            if (!member.equals(message.from)) {
                AVIMClient.deliver(member, message);
            }
        }
    }

    /** The latest limit messages, oldest first. */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        int size = data.messages.size();
        final List<AVIMMessage> result = new ArrayList<>(data.messages.subList(Math.max(0, size - limit), size));
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    /**
     * Ids are made locally from a random UUID cut to 24 characters, where LeanCloud's server
     * assigns conversation and message ids.
     */
    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
