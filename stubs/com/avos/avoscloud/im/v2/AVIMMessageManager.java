// Stand-in for LeanCloud's AVIMMessageManager (com.avos.avoscloud.im.v2): message and conversation-event handler registry.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AVIMMessageManager {
    private static final Map<Class<?>, Set<MessageHandler>> HANDLERS = new HashMap<>();
    private static AVIMMessageHandler defaultHandler;
    private static AVIMConversationEventHandler conversationEventHandler;

    /** Used only when no handler is registered for the message's class or its superclasses. */
    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz, MessageHandler<?> handler) {
        Set<MessageHandler> set = HANDLERS.get(clazz);
        if (set == null) {
            set = new LinkedHashSet<>();
            HANDLERS.put(clazz, set);
        }
        set.add(handler);
    }

    public static void setConversationEventHandler(AVIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }

    static AVIMConversationEventHandler getConversationEventHandler() {
        return conversationEventHandler;
    }

    /** Calls, on the main thread, the handlers of the nearest class of the message that has any. */
    @SuppressWarnings("unchecked")
    static void dispatch(final AVIMMessage message, final AVIMConversation conversation, final AVIMClient client) {
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                for (Class<?> c = message.getClass(); c != Object.class; c = c.getSuperclass()) {
                    Set<MessageHandler> set = HANDLERS.get(c);
                    if (set != null && !set.isEmpty()) {
                        for (MessageHandler handler : new ArrayList<>(set)) {
                            handler.onMessage(message, conversation, client);
                        }
                        return;
                    }
                }
                if (defaultHandler != null) {
                    defaultHandler.onMessage(message, conversation, client);
                }
            }
        });
    }
}
