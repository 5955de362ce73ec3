/* Stand-in for the LeanCloud IM SDK (not served as a jar): the in-process IM server. It keeps
 * every conversation with its members, attributes and history, knows which clients are open,
 * delivers each sent message to the open members (holding it for the others until they open) and
 * sends the sender a receipt on delivery. Every callback and handler runs on the main looper. */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ImServer {

    static final class Conv {
        final String id;
        final List<String> members;
        final Map<String, Object> attributes = new HashMap<>();
        final List<AVIMTypedMessage> messages = new ArrayList<>();
        long updatedAt;

        Conv(String id, List<String> members) {
            this.id = id;
            this.members = members;
        }
    }

    /**
     * All server state lives in these static maps inside the app process, so conversations,
     * history and held messages are lost when the process ends, unlike LeanCloud, whose service
     * keeps them on its servers.
     */
    private static final Map<String, AVIMClient> clients = new HashMap<>();
    private static final Map<String, Conv> conversations = new LinkedHashMap<>();
    private static final Map<String, List<AVIMTypedMessage>> undelivered = new HashMap<>();
    private static long lastTimestamp;

    private ImServer() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static AVIMException notOpen(AVIMClient client) {
        return new AVIMException("client " + client.getClientId() + " is not open");
    }

    static synchronized AVIMClient client(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    static synchronized void open(AVIMClient client) {
        client.open = true;
        List<AVIMTypedMessage> waiting = undelivered.remove(client.getClientId());
        if (waiting != null) {
            for (AVIMTypedMessage message : waiting) {
                deliver(client, message);
            }
        }
    }

    static synchronized void close(AVIMClient client) {
        client.open = false;
    }

    /**
     * The client's own object for the conversation; null when there is no such conversation or
     * the client is not a member.
     */
    static synchronized AVIMConversation conversationOf(AVIMClient client, String id) {
        Conv conv = conversations.get(id);
        if (conv == null || !conv.members.contains(client.getClientId())) {
            return null;
        }
        AVIMConversation conversation = client.conversations.get(id);
        if (conversation == null) {
            conversation = new AVIMConversation(client, conv);
            client.conversations.put(id, conversation);
        }
        return conversation;
    }

    static synchronized List<String> members(Conv conv) {
        return new ArrayList<>(conv.members);
    }

    static synchronized Object attribute(Conv conv, String key) {
        return conv.attributes.get(key);
    }

    static synchronized Conv create(AVIMClient creator, List<String> members, Map<String, Object> attributes) {
        LinkedHashSet<String> memberSet = new LinkedHashSet<>(members);
        memberSet.add(creator.getClientId());
        Conv conv = new Conv(newId(), new ArrayList<>(memberSet));
        if (attributes != null) {
            conv.attributes.putAll(attributes);
        }
        conv.updatedAt = System.currentTimeMillis();
        conversations.put(conv.id, conv);
        return conv;
    }

    /**
     * Conversations of the client holding every member of contained (when given) and exactly the
     * members of exact (when given), most recently active first.
     */
    static synchronized List<Conv> find(AVIMClient client, List<String> contained, List<String> exact) {
        List<Conv> found = new ArrayList<>();
        for (Conv conv : conversations.values()) {
            if (conv.members.contains(client.getClientId())
                    && (contained == null || conv.members.containsAll(contained))
                    && (exact == null || new HashSet<>(conv.members).equals(new HashSet<>(exact)))) {
                found.add(conv);
            }
        }
        Collections.sort(found, new Comparator<Conv>() {
            @Override
            public int compare(Conv lhs, Conv rhs) {
                return Long.compare(rhs.updatedAt, lhs.updatedAt);
            }
        });
        return found;
    }

    static synchronized void updateInfo(AVIMClient client, Conv conv, Map<String, Object> changes) {
        conv.attributes.putAll(changes);
        for (String member : conv.members) {
            final AVIMClient other = clients.get(member);
            if (other != null && other != client && other.open) {
                final AVIMConversation otherConv = other.getConversation(conv.id);
                final String operator = client.getClientId();
                post(new Runnable() {
                    @Override
                    public void run() {
                        AVIMMessageManager.dispatchInfoChanged(other, otherConv, operator);
                    }
                });
            }
        }
    }

    /**
     * Stores the message and hands it on; throws when the sender may not send it or its file
     * cannot be stored.
     */
    static synchronized void send(AVIMClient sender, Conv conv, AVIMTypedMessage message) throws AVIMException {
        if (!sender.open) {
            throw notOpen(sender);
        }
        if (!conv.members.contains(sender.getClientId())) {
            throw new AVIMException(sender.getClientId() + " is not a member of " + conv.id);
        }
        try {
            message.upload();
        } catch (IOException e) {
            throw new AVIMException("upload failed", e);
        }
        message.messageId = newId();
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        message.timestamp = lastTimestamp;
        message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
        conv.messages.add((AVIMTypedMessage) message.copy());
        conv.updatedAt = message.timestamp;
    }

    /**
     * Runs after the sender's callback is queued, so that the receipt follows it.
     */
    static synchronized void fanOut(Conv conv, AVIMTypedMessage message) {
        for (String member : conv.members) {
            if (member.equals(message.from)) {
                continue;
            }
            AVIMClient to = clients.get(member);
            AVIMTypedMessage copy = (AVIMTypedMessage) message.copy();
            if (to != null && to.open) {
                deliver(to, copy);
            } else {
                List<AVIMTypedMessage> waiting = undelivered.get(member);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    undelivered.put(member, waiting);
                }
                waiting.add(copy);
            }
        }
    }

    private static void deliver(final AVIMClient to, final AVIMTypedMessage message) {
        final AVIMConversation conv = to.getConversation(message.conversationId);
        post(new Runnable() {
            @Override
            public void run() {
                AVIMMessageManager.dispatch(message, conv, to, false);
            }
        });
        Conv record = conversations.get(message.conversationId);
        for (AVIMTypedMessage stored : record.messages) {
            if (stored.messageId.equals(message.messageId)) {
                stored.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt;
                stored.receiptTimestamp = System.currentTimeMillis();
                final AVIMClient sender = clients.get(stored.from);
                if (sender != null && sender.open) {
                    final AVIMTypedMessage receipt = (AVIMTypedMessage) stored.copy();
                    final AVIMConversation senderConv = sender.getConversation(record.id);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            AVIMMessageManager.dispatch(receipt, senderConv, sender, true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Up to limit messages sent before timestamp (or at it, when no message id is given), oldest
     * first.
     */
    static synchronized List<AVIMMessage> history(Conv conv, String msgId, long timestamp, int limit) {
        // History is read from this in-memory list rather than fetched from a service, so it holds
        // only messages sent since this process started.
        List<AVIMTypedMessage> all = conv.messages;
        int end = 0;
        while (end < all.size() && (all.get(end).timestamp < timestamp
                || (msgId == null && all.get(end).timestamp == timestamp))) {
            end++;
        }
        List<AVIMMessage> page = new ArrayList<>();
        for (int i = Math.max(0, end - limit); i < end; i++) {
            page.add(all.get(i).copy());
        }
        return page;
    }

    /**
     * Ids are the first 24 hex digits of a random UUID, not ids issued by LeanCloud's service.
     */
    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
