/* Stand-in for the LeanCloud Android SDK (not served as a jar): everything runs in this process;
 * initialize only keeps the application context. */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static Context applicationContext;

    public static void initialize(Context context, String appId, String appKey) {
        // appId and appKey are ignored here; LeanCloud's SDK uses them to reach its service.
        applicationContext = context.getApplicationContext();
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }
}
