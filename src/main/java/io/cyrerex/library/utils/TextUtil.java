/*
 * Small text helpers: null-safe strings and unread-count badges capped at 99+.
 */
package io.cyrerex.library.utils;

import android.text.TextUtils;
import android.view.View;

import io.cyrerex.library.views.HantiTextView;

public class TextUtil {

    public static String getNotNullString(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }

    public static String getTips(int count) {
        // e.g. 100 gives 99+ and 5 gives 5.
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public static void setTips(HantiTextView v, int count) {
        // A zero or negative count hides the badge.
        if (count > 0) {
            v.setVisibility(View.VISIBLE);
            v.setText(getTips(count));
        } else {
            v.setVisibility(View.GONE);
        }
    }
}
