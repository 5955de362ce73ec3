package com.avoscloud.leanchat.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import io.cyrerex.library.utils.LogUtils;

/**
 * Keyboard and error helpers for the chat screens.
 */
public class Utils {

    public static void showSoftInputView(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideSoftInputView(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True when there is no error; an error is logged.
     */
    public static boolean filterException(Exception e) {
        if (e != null) {
            LogUtils.logException(e);
            return false;
        }
        return true;
    }
}
