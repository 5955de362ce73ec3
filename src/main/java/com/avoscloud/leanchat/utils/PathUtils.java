package com.avoscloud.leanchat.utils;

import android.content.Context;

import com.avoscloud.leanchat.controller.ChatManager;

import java.io.File;

/**
 * Files the chat writes, in the app's cache directory.
 */
public class PathUtils {

    public static File getChatDir() {
        Context context = ChatManager.getInstance().getContext();
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "chat");
        dir.mkdirs();
        return dir;
    }

    /**
     * Where the camera writes the picture to send.
     */
    public static String getTmpPath() {
        return new File(getChatDir(), "camera_tmp.jpg").getAbsolutePath();
    }
}
