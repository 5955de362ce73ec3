/* Stand-in for the LeanCloud IM SDK (not served as a jar): the handlers that the in-process server
 * hands incoming messages, receipts and conversation changes to. */
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVIMMessageManager {
    private static final Map<Class<?>, AVIMTypedMessageHandler<?>> handlers = new LinkedHashMap<>();
    private static AVIMConversationEventHandler conversationEventHandler;

    public static synchronized <T extends AVIMTypedMessage> void registerMessageHandler(Class<T> clazz,
                                                                                      AVIMTypedMessageHandler<T> handler) {
        handlers.put(clazz, handler);
    }

    public static synchronized void setConversationEventHandler(AVIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }

    @SuppressWarnings("unchecked")
    static void dispatch(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client, boolean receipt) {
        List<Map.Entry<Class<?>, AVIMTypedMessageHandler<?>>> entries;
        synchronized (AVIMMessageManager.class) {
            entries = new ArrayList<>(handlers.entrySet());
        }
        for (Map.Entry<Class<?>, AVIMTypedMessageHandler<?>> entry : entries) {
            if (entry.getKey().isInstance(message)) {
                AVIMTypedMessageHandler<AVIMTypedMessage> handler = (AVIMTypedMessageHandler<AVIMTypedMessage>) entry.getValue();
                if (receipt) {
                    handler.onMessageReceipt(message, conversation, client);
                } else {
                    handler.onMessage(message, conversation, client);
                }
            }
        }
    }

    static void dispatchInfoChanged(AVIMClient client, AVIMConversation conversation, String operator) {
        AVIMConversationEventHandler handler;
        synchronized (AVIMMessageManager.class) {
            handler = conversationEventHandler;
        }
        if (handler != null) {
            handler.onInfoChanged(client, conversation, operator);
        }
    }
}
