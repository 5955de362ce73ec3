/* Stand-in for the LeanCloud IM SDK (not served as a jar): one IM client per client id, served by
 * the in-process server (ImServer). */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    private final String clientId;
    final Map<String, AVIMConversation> conversations = new HashMap<>();
    boolean open;

    AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        return ImServer.client(clientId);
    }

    /**
     * History is always read from the in-process server, so there is no cache to switch.
     */
    public static void setMessageQueryCacheEnable(boolean enable) {
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback callback) {
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
        ImServer.open(this);
    }

    /**
     * The callback is ignored in this stub, unlike the LeanCloud SDK, which calls it once the
     * client has closed.
     */
    public void close(AVIMClientCallback callback) {
        ImServer.close(this);
    }

    public void createConversation(List<String> members, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        final AVIMConversation conversation;
        final AVIMException error;
        if (open) {
            conversation = getConversation(ImServer.create(this, members, attributes).id);
            error = null;
        } else {
            conversation = null;
            error = ImServer.notOpen(this);
        }
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, error);
            }
        });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    public AVIMConversation getConversation(String conversationId) {
        return ImServer.conversationOf(this, conversationId);
    }
}
