/*
 * Routes app logging to android.util.Log under the tag "cyrerex"; String.valueOf lets a null
 * message log as "null" instead of throwing.
 */
package io.cyrerex.library.utils;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class LogUtils {
    private static final String TAG = "cyrerex";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
