package com.avoscloud.leanchat.controller;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchat.db.Room;
import com.avoscloud.leanchat.model.ConversationChangeEvent;

import io.cyrerex.library.otto.OttoBus_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each user's rooms (conversation, unread count, last message), kept in memory by user id and
 * conversation id.
 */
public class ConversationManager {
    private static ConversationManager conversationManager;
    private static final AVIMConversationEventHandler conversationHandler = new AVIMConversationEventHandler() {
        @Override
        public void onInfoChanged(AVIMClient client, AVIMConversation conversation, String operator) {
            ChatManager chatManager = ChatManager.getInstance();
            if (client == chatManager.getImClient() && conversation != null) {
                OttoBus_.getInstance_(chatManager.getContext()).post(new ConversationChangeEvent(conversation));
            }
        }
    };

    private final Map<String, Map<String, Room>> rooms = new HashMap<>();

    public static synchronized ConversationManager getInstance() {
        if (conversationManager == null) {
            conversationManager = new ConversationManager();
        }
        return conversationManager;
    }

    public static AVIMConversationEventHandler getConversationHandler() {
        return conversationHandler;
    }

    /**
     * The open client's conversations that uid is a member of, most recently active first.
     */
    public void findRoomsById(String uid, final AVIMConversationQueryCallback callback) {
        AVIMClient client = ChatManager.getInstance().getImClient();
        if (client == null) {
            throw new IllegalStateException("chat client is not open");
        }
        client.getQuery().containsMembers(Arrays.asList(uid)).findInBackground(callback);
    }

    public synchronized List<Room> insertOrReplaceInTx(String uid, List<AVIMConversation> conversations) {
        List<Room> result = new ArrayList<>();
        for (AVIMConversation conversation : conversations) {
            Room room = room(uid, conversation.getConversationId());
            room.setConversation(conversation);
            result.add(room);
        }
        return result;
    }

    synchronized void increaseUnread(String uid, AVIMConversation conversation) {
        Room room = room(uid, conversation.getConversationId());
        room.setConversation(conversation);
        room.setUnreadCount(room.getUnreadCount() + 1);
    }

    synchronized void clearUnread(String uid, String convid) {
        Map<String, Room> userRooms = rooms.get(uid);
        if (userRooms != null && userRooms.containsKey(convid)) {
            userRooms.get(convid).setUnreadCount(0);
        }
    }

    private Room room(String uid, String convid) {
        Map<String, Room> userRooms = rooms.get(uid);
        if (userRooms == null) {
            userRooms = new HashMap<>();
            rooms.put(uid, userRooms);
        }
        Room room = userRooms.get(convid);
        if (room == null) {
            room = new Room(convid);
            userRooms.put(convid, room);
        }
        return room;
    }
}
