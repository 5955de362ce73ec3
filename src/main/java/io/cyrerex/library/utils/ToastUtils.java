/*
 * Shows short toasts through App.ctx; the text overload skips null or empty text, while the
 * resource-id overload shows any id.
 */
package io.cyrerex.library.utils;

import android.text.TextUtils;
import android.widget.Toast;

import io.cyrerex.library.activity.App;

public class ToastUtils {
    public static void toast(int id) {
        Toast.makeText(App.ctx, id, Toast.LENGTH_SHORT).show();
    }

    public static void toast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(App.ctx, text, Toast.LENGTH_SHORT).show();
        }
    }
}
