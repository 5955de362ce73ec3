/* Stand-in for the LeanCloud Android SDK (not served as a jar): push registration only; pushes
 * reach the app as the broadcast its receiver handles. */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    private static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
