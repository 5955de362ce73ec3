package com.avoscloud.leanchat.model;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * Come is a message received, Receipt the delivery receipt of one sent, From one sent from this
 * device.
 */
public class MessageEvent {
    public enum Type {
        Come, Receipt, From
    }

    private AVIMTypedMessage message;
    private Type type;

    public MessageEvent(AVIMTypedMessage message, Type type) {
        this.message = message;
        this.type = type;
    }

    public AVIMTypedMessage getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }
}
