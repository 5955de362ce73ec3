package com.avoscloud.leanchat.model;

import com.avos.avoscloud.im.v2.AVIMConversation;

/**
 * Posted when another member saved new attributes of a conversation.
 */
public class ConversationChangeEvent {
    private AVIMConversation conv;

    public ConversationChangeEvent(AVIMConversation conv) {
        this.conv = conv;
    }

    public AVIMConversation getConv() {
        return conv;
    }
}
