package com.avoscloud.leanchat.controller;

import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

/**
 * One-line text of a message, for lists and the clipboard.
 */
public class MessageHelper {

    public static String outlineOfMsg(AVIMTypedMessage msg) {
        switch (AVIMReservedMessageType.getAVIMReservedMessageType(msg.getMessageType())) {
            case TextMessageType:
                return ((AVIMTextMessage) msg).getText();
            case ImageMessageType:
                return "[图片]";
            default:
                return "[未知消息]";
        }
    }
}
