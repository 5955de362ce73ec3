package com.avoscloud.leanchat.services;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avoscloud.leanchat.controller.ChatManager;

/**
 * Signs the user in to chat.
 */
public class UserService {

    public static void openClientWithSelfId(String selfId, AVIMClientCallback callback) {
        ChatManager.getInstance().openClient(selfId, callback);
    }
}
