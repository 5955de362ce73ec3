/* Stand-in for the LeanCloud IM SDK (not served as a jar): a client's view of a conversation kept
 * by the in-process server. Attributes set here stay local until updateInfoInBackground saves
 * them. */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {
    private final AVIMClient client;
    private final ImServer.Conv record;
    private final Map<String, Object> unsaved = new HashMap<>();

    AVIMConversation(AVIMClient client, ImServer.Conv record) {
        this.client = client;
        this.record = record;
    }

    public String getConversationId() {
        return record.id;
    }

    public List<String> getMembers() {
        return ImServer.members(record);
    }

    public synchronized Object getAttribute(String key) {
        return unsaved.containsKey(key) ? unsaved.get(key) : ImServer.attribute(record, key);
    }

    public synchronized void setAttribute(String key, Object value) {
        unsaved.put(key, value);
    }

    public void updateInfoInBackground(final AVIMConversationCallback callback) {
        AVIMException error = null;
        if (client.open) {
            Map<String, Object> changes;
            synchronized (this) {
                changes = new HashMap<>(unsaved);
                unsaved.clear();
            }
            ImServer.updateInfo(client, record, changes);
        } else {
            error = ImServer.notOpen(client);
        }
        final AVIMException e = error;
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    /**
     * The message's status is Sent or Failed when the callback runs.
     */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        AVIMException error = null;
        message.conversationId = record.id;
        message.from = client.getClientId();
        message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending;
        try {
            // Only an AVIMTypedMessage can be sent here; any other AVIMMessage fails this cast
            // with a ClassCastException, which LeanCloud's SDK does not require.
            ImServer.send(client, record, (AVIMTypedMessage) message);
        } catch (AVIMException e) {
            message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed;
            error = e;
        }
        final AVIMException e = error;
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
        if (e == null) {
            ImServer.fanOut(record, (AVIMTypedMessage) message);
        }
    }

    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, limit, callback);
    }

    /**
     * Up to limit messages older than the given one, oldest first; a null message id with a
     * timestamp pages back from that time.
     */
    public void queryMessages(String msgId, long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        final List<AVIMMessage> page = client.open ? ImServer.history(record, msgId, timestamp, limit) : null;
        final AVIMException error = client.open ? null : ImServer.notOpen(client);
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(page, error);
            }
        });
    }
}
