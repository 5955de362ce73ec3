package com.avoscloud.leanchat.activity;

import com.avoscloud.leanchat.controller.ChatManager;

import io.cyrerex.library.activity.BaseActivity;

/**
 * Base of the chat screen: it tells ChatManager which conversation is on screen, so that its
 * messages are not counted as unread.
 */
public class ChatActivity extends BaseActivity {

    protected void setCurrentChattingConvid(String convid) {
        ChatManager.getInstance().setCurrentChattingConvid(convid);
    }
}
