/* Stand-in for the LeanCloud Android SDK (not served as a jar): this device's installation. The
 * first save gives it an objectId, which is kept in the app's preferences so it stays stable. */
package com.avos.avoscloud;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {
    private static final String PREFS = "com.avos.avoscloud.installation";
    private static AVInstallation current;

    private String objectId;

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
            if (AVOSCloud.applicationContext != null) {
                current.objectId = prefs().getString("objectId", null);
            }
        }
        return current;
    }

    private static SharedPreferences prefs() {
        return AVOSCloud.applicationContext.getSharedPreferences(PREFS, 0);
    }

    public String getObjectId() {
        return objectId;
    }

    public void saveInBackground(final SaveCallback callback) {
        synchronized (AVInstallation.class) {
            if (objectId == null) {
                // A random 24-character hex id made locally; in LeanCloud's SDK the server assigns
                // it.
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            }
            prefs().edit().putString("objectId", objectId).apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
