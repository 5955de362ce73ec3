package io.cyrerex.chat;

import android.content.Context;

import com.avoscloud.leanchat.controller.ChatManager;

/**
 * The app's side of the chat that App hands to the ChatManager.
 */
public class ChatManagerAdapterImpl implements ChatManager.ChatManagerAdapter {

    public ChatManagerAdapterImpl(Context context) {
    }
}
