package com.avoscloud.leanchat.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.avoscloud.leanchat.controller.ChatManager;

/**
 * The signed-in chat user's notification preferences, kept in preferences of their own; both
 * are on until set otherwise.
 */
public class PreferenceMap {
    private static final String VOICE_NOTIFY = "voiceNotify";
    private static final String VIBRATE_NOTIFY = "vibrateNotify";

    private SharedPreferences pref;

    private PreferenceMap(Context context, String userId) {
        pref = context.getSharedPreferences("chat_pref_" + userId, Context.MODE_PRIVATE);
    }

    public static PreferenceMap getCurUserPrefDao(Context context) {
        return new PreferenceMap(context, String.valueOf(ChatManager.getInstance().getSelfId()));
    }

    public boolean isVoiceNotify() {
        return pref.getBoolean(VOICE_NOTIFY, true);
    }

    public boolean isVibrateNotify() {
        return pref.getBoolean(VIBRATE_NOTIFY, true);
    }
}
