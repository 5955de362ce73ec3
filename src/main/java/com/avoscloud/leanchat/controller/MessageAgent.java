package com.avoscloud.leanchat.controller;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

/**
 * Sends messages into one conversation and reports each result, success or failure, to a
 * SendCallback.
 */
public class MessageAgent {
    private AVIMConversation conversation;
    private SendCallback sendCallback;

    public interface SendCallback {
        void onError(AVIMTypedMessage message, Exception e);

        void onSuccess(AVIMTypedMessage message);
    }

    public MessageAgent(AVIMConversation conversation) {
        this.conversation = conversation;
    }

    public void setSendCallback(SendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    public void sendText(String content) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(content);
        sendMessage(message, sendCallback);
    }

    public void sendImage(String localPath) {
        sendMessage(new AVIMImageMessage(localPath), sendCallback);
    }

    public void resendMessage(AVIMTypedMessage message, SendCallback callback) {
        sendMessage(message, callback);
    }

    private void sendMessage(final AVIMTypedMessage message, final SendCallback callback) {
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (callback == null) {
                    return;
                }
                if (e == null) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, e);
                }
            }
        });
    }
}
