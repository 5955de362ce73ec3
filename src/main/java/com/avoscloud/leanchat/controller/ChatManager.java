package com.avoscloud.leanchat.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avoscloud.leanchat.model.MessageEvent;
import com.avoscloud.leanchat.model.UserInfo;

import io.cyrerex.library.otto.OttoBus_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the signed-in user's IM client. Incoming messages and receipts for that user are counted
 * as unread (unless their conversation is on screen) and posted on the app's bus as MessageEvents.
 */
public class ChatManager {
    private static final String TAG = "ChatManager";
    private static ChatManager chatManager;
    private static boolean debugEnabled;

    private Context context;
    private String selfId;
    private AVIMClient imClient;
    private String currentChattingConvid;
    private ConnectionListener connectionListener;

    public interface ConnectionListener {
        void onConnectionChanged(boolean connect);
    }

    /**
     * The app's side of the chat, set by App.
     */
    public interface ChatManagerAdapter {
    }

    public static synchronized ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new MessageHandler());
    }

    public Context getContext() {
        return context;
    }

    public void setConversationEventHandler(AVIMConversationEventHandler handler) {
        AVIMMessageManager.setConversationEventHandler(handler);
    }

    public void setChatManagerAdapter(ChatManagerAdapter adapter) {
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public String getSelfId() {
        return selfId;
    }

    /**
     * The self id's client from openClient on; null before that, after closeClient and after a
     * failed open.
     */
    public AVIMClient getImClient() {
        return imClient;
    }

    public void setCurrentChattingConvid(String convid) {
        this.currentChattingConvid = convid;
    }

    /**
     * Opens the client of selfId, closing the one of another user first.
     */
    public void openClient(final String selfId, final AVIMClientCallback callback) {
        if (imClient != null && !imClient.getClientId().equals(selfId)) {
            closeClient();
        }
        this.selfId = selfId;
        final AVIMClient client = AVIMClient.getInstance(selfId);
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (client == imClient) {
                    if (e != null) {
                        imClient = null;
                    } else if (connectionListener != null) {
                        connectionListener.onConnectionChanged(true);
                    }
                }
                callback.done(avimClient, e);
            }
        });
        imClient = client;
    }

    public void closeClient() {
        if (selfId != null) {
            AVIMClient.getInstance(selfId).close(null);
        }
        imClient = null;
        selfId = null;
        currentChattingConvid = null;
    }

    /**
     * Nothing to keep: the open client holds its conversations.
     */
    public void registerConversation(AVIMConversation conversation) {
    }

    /**
     * One of the open client's conversations; null when unknown.
     */
    public AVIMConversation lookUpConversationById(String convid) {
        return imClient == null || convid == null ? null : imClient.getConversation(convid);
    }

    public void clearUnread(String convid) {
        if (selfId != null) {
            ConversationManager.getInstance().clearUnread(selfId, convid);
        }
    }

    /**
     * Finds the two-member conversation of the self user and the other user, or creates it with
     * both users' info in its "userinfo" attribute and their roles in its "roles" attribute (both
     * maps keyed by user id).
     */
    public void fetchConversationWithUserId(UserInfo userInfo, UserInfo selfInfo, int userRole, int selfRole,
                                            final AVIMConversationCreatedCallback callback) {
        if (imClient == null) {
            callback.done(null, new AVIMException("chat client is not open"));
            return;
        }
        final List<String> members = Arrays.asList(selfId, userInfo.getId());
        final Map<String, Object> info = new HashMap<>();
        info.put(userInfo.getId(), userInfo);
        info.put(selfId, selfInfo);
        final Map<String, Object> roles = new HashMap<>();
        roles.put(userInfo.getId(), userRole);
        roles.put(selfId, selfRole);
        final AVIMClient client = imClient;
        client.getQuery().withMembers(members).findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                if (e != null) {
                    callback.done(null, e);
                } else if (!list.isEmpty()) {
                    callback.done(list.get(0), null);
                } else {
                    Map<String, Object> attributes = new HashMap<>();
                    attributes.put(ConversationHelper.ATTR_USERINFO, info);
                    attributes.put(ConversationHelper.ATTR_ROLES, roles);
                    client.createConversation(members, attributes, callback);
                }
            }
        });
    }

    /**
     * Pages back from the message msgId (or from timestamp when msgId is null); the typed messages
     * are returned oldest first.
     */
    public void queryMessages(AVIMConversation conversation, String msgId, long timestamp, int limit,
                              final AVIMTypedMessagesArrayCallback callback) {
        conversation.queryMessages(msgId, timestamp, limit, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                List<AVIMTypedMessage> typedMessages = new ArrayList<>();
                if (messages != null) {
                    for (AVIMMessage message : messages) {
                        if (message instanceof AVIMTypedMessage) {
                            typedMessages.add((AVIMTypedMessage) message);
                        }
                    }
                }
                callback.done(typedMessages, e);
            }
        });
    }

    private boolean isSelf(AVIMClient client) {
        return client == imClient;
    }

    private void post(Object event) {
        OttoBus_.getInstance_(context).post(event);
    }

    private class MessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
        @Override
        public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            if (!isSelf(client) || conversation == null) {
                return;
            }
            if (debugEnabled) {
                Log.d(TAG, "message " + message.getMessageId() + " in " + conversation.getConversationId());
            }
            if (!TextUtils.equals(currentChattingConvid, conversation.getConversationId())) {
                ConversationManager.getInstance().increaseUnread(selfId, conversation);
            }
            post(new MessageEvent(message, MessageEvent.Type.Come));
        }

        @Override
        public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            if (isSelf(client)) {
                post(new MessageEvent(message, MessageEvent.Type.Receipt));
            }
        }
    }
}
