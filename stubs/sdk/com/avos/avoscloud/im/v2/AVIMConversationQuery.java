/* Stand-in for the LeanCloud IM SDK (not served as a jar): finds the client's conversations by
 * their members. */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private List<String> containedMembers;
    private List<String> exactMembers;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery containsMembers(List<String> members) {
        containedMembers = new ArrayList<>(members);
        return this;
    }

    public AVIMConversationQuery withMembers(List<String> members) {
        exactMembers = new ArrayList<>(members);
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> result = new ArrayList<>();
        AVIMException error = null;
        if (client.open) {
            // Every matching conversation is returned here with no cap, unlike the LeanCloud SDK,
            // whose query returns at most ten unless a limit is set.
            for (ImServer.Conv conv : ImServer.find(client, containedMembers, exactMembers)) {
                result.add(client.getConversation(conv.id));
            }
        } else {
            error = ImServer.notOpen(client);
        }
        final AVIMException e = error;
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e == null ? result : null, e);
            }
        });
    }
}
