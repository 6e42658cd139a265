// Stand-in for LeanCloud's AVIMConversationQuery (com.avos.avoscloud.im.v2): filters the in-process conversations.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keys: "m" (members), "name", "objectId"; any other key ("attr.x" or "x") is an attribute. */
public class AVIMConversationQuery {
    private final AVIMClient client;
    private final Map<String, Object> equalTo = new HashMap<>();
    private final Map<String, Collection<?>> containsAll = new HashMap<>();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVIMConversationQuery whereContainsAll(String key, Collection<?> values) {
        containsAll.put(key, values);
        return this;
    }

    /** Matching conversations, the most recently active first. */
    public void findInBackground(final AVIMConversationQueryCallback callback) {
        if (!client.isOpen()) {
            final AVIMException e = client.notOpen();
            AVIMClient.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null, e);
                }
            });
            return;
        }
        List<AVIMConversation.Data> found = new ArrayList<>();
        // Filters the in-process store locally, unlike LeanCloud, which runs the query on its
        // server.
        for (AVIMConversation.Data data : AVIMConversation.STORE.values()) {
            if (matches(data)) {
                found.add(data);
            }
        }
        Collections.sort(found, new Comparator<AVIMConversation.Data>() {
            @Override
            public int compare(AVIMConversation.Data a, AVIMConversation.Data b) {
                return Long.compare(b.updatedAt, a.updatedAt);
            }
        });
        final List<AVIMConversation> result = new ArrayList<>();
        for (AVIMConversation.Data data : found) {
            result.add(client.getConversation(data.id));
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    private boolean matches(AVIMConversation.Data data) {
        for (Map.Entry<String, Object> e : equalTo.entrySet()) {
            Object value = valueOf(data, e.getKey());
            boolean ok = value instanceof Collection && !(e.getValue() instanceof Collection)
                    ? ((Collection<?>) value).contains(e.getValue())
                    : e.getValue() == null ? value == null : e.getValue().equals(value);
            if (!ok) {
                return false;
            }
        }
        for (Map.Entry<String, Collection<?>> e : containsAll.entrySet()) {
            Object value = valueOf(data, e.getKey());
            if (!(value instanceof Collection) || !((Collection<?>) value).containsAll(e.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static Object valueOf(AVIMConversation.Data data, String key) {
        switch (key) {
            case "m":
                return data.members;
            case "name":
                return data.name;
            case "objectId":
                return data.id;
            default:
                return data.attributes.get(key.startsWith("attr.") ? key.substring(5) : key);
        }
    }
}
