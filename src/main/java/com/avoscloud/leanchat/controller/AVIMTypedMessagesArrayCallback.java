package com.avoscloud.leanchat.controller;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.List;

/**
 * Result of ChatManager.queryMessages: the typed messages of a page, oldest first.
 */
public interface AVIMTypedMessagesArrayCallback {
    void done(List<AVIMTypedMessage> typedMessages, AVException e);
}
