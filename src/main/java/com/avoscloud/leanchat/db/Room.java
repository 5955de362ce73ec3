package com.avoscloud.leanchat.db;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * A conversation in the user's list, with its unread count and last message.
 */
public class Room {
    private String convid;
    private AVIMConversation conversation;
    private AVIMTypedMessage lastMessage;
    private Integer unreadCount = 0;

    public Room(String convid) {
        this.convid = convid;
    }

    public String getConvid() {
        return convid;
    }

    public AVIMConversation getConversation() {
        return conversation;
    }

    public void setConversation(AVIMConversation conversation) {
        this.conversation = conversation;
    }

    public AVIMTypedMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(AVIMTypedMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }
}
