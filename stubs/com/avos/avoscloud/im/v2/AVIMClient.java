// Stand-in for LeanCloud's AVIMClient (com.avos.avoscloud.im.v2): one in-process chat client per id.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVIMClient {
    private static final Map<String, AVIMClient> CLIENTS = new HashMap<>();
    // Messages sent to a client while it was not open, by client id.
    private static final Map<String, List<AVIMMessage>> OFFLINE = new HashMap<>();
    private static boolean onlyPushCount;

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    private boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = CLIENTS.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            CLIENTS.put(clientId, client);
        }
        return client;
    }

    /**
     * true: a client opening later is only told how many messages waited, through
     * AVIMConversationEventHandler.onOfflineMessagesUnread; false: the waiting messages arrive.
     */
    public static void setOfflineMessagePush(boolean isOnlyPushCount) {
        onlyPushCount = isOnlyPushCount;
    }

    /** Forgets every client, conversation and waiting message; registered handlers stay. */
    public static synchronized void reset() {
        CLIENTS.clear();
        OFFLINE.clear();
        AVIMConversation.STORE.clear();
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback callback) {
        // Opening only sets a flag and always reports success, whereas the real client connects to
        // the LeanCloud realtime server and can pass an error to the callback.
        open = true;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
        List<AVIMMessage> waiting = OFFLINE.remove(clientId);
        if (waiting == null) {
            return;
        }
        if (!onlyPushCount) {
            for (AVIMMessage message : waiting) {
                AVIMMessageManager.dispatch(message, getConversation(message.getConversationId()), this);
            }
            return;
        }
        final AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
        if (handler == null) {
            return;
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (AVIMMessage message : waiting) {
            Integer count = counts.get(message.getConversationId());
            counts.put(message.getConversationId(), count == null ? 1 : count + 1);
        }
        for (final Map.Entry<String, Integer> entry : counts.entrySet()) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onOfflineMessagesUnread(AVIMClient.this, getConversation(entry.getKey()), entry.getValue());
                }
            });
        }
    }

    public void close(final AVIMClientCallback callback) {
        // Closing likewise never fails here, whereas the real client disconnects from the server
        // and can report an error.
        open = false;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   AVIMConversationCreatedCallback callback) {
        createConversation(members, name, attributes, false, false, callback);
    }

    /** A unique conversation is found again by its member set (the creator included). */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   boolean isTransient, boolean isUnique,
                                   final AVIMConversationCreatedCallback callback) {
        if (!open) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null, notOpen());
                }
            });
            return;
        }
        // isTransient is ignored, so a transient conversation keeps its members and waiting
        // messages like any other; in the real SDK a transient conversation is a chat room that
        // keeps neither.
        Set<String> memberSet = new LinkedHashSet<>(members);
        memberSet.add(clientId);
        AVIMConversation.Data data = null;
        if (isUnique) {
            for (AVIMConversation.Data d : AVIMConversation.STORE.values()) {
                if (new LinkedHashSet<>(d.members).equals(memberSet)) {
                    data = d;
                    break;
                }
            }
        }
        if (data == null) {
            data = new AVIMConversation.Data(name, new ArrayList<>(memberSet), attributes);
            AVIMConversation.STORE.put(data.id, data);
            final AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
            for (String member : memberSet) {
                final AVIMClient invited = CLIENTS.get(member);
                if (handler != null && invited != null && invited != this && invited.open) {
                    final AVIMConversation conversation = invited.getConversation(data.id);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onInvited(invited, conversation, clientId);
                        }
                    });
                }
            }
        }
        final AVIMConversation conversation = getConversation(data.id);
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, null);
            }
        });
    }

    /** This client's view of a known conversation, or null for an unknown id. */
    public AVIMConversation getConversation(String conversationId) {
        // Returns null when the store has no such id, unlike the real SDK, which builds a
        // conversation object for any id.
        AVIMConversation conversation = conversations.get(conversationId);
        AVIMConversation.Data data = AVIMConversation.STORE.get(conversationId);
        if (conversation == null && data != null) {
            conversation = new AVIMConversation(this, data);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    boolean isOpen() {
        return open;
    }

    AVIMException notOpen() {
        return new AVIMException("client " + clientId + " is not open", null);
    }

    /** Hands a sent message to the member's client, or keeps it until that client opens. */
    static synchronized void deliver(String memberId, AVIMMessage message) {
        AVIMClient client = CLIENTS.get(memberId);
        if (client != null && client.open) {
            AVIMMessageManager.dispatch(message, client.getConversation(message.getConversationId()), client);
            return;
        }
        List<AVIMMessage> waiting = OFFLINE.get(memberId);
        if (waiting == null) {
            waiting = new ArrayList<>();
            OFFLINE.put(memberId, waiting);
        }
        waiting.add(message);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
