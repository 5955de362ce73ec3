/* Stand-in for the LeanCloud Android SDK (not served as a jar): push registration, and the push
 * channel's end on this device: data pushed to this installation reaches the app as the broadcast
 * its receiver handles. */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService {
    /**
     * Does nothing here; in LeanCloud's SDK it names the activity a push notification opens.
     */
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }

    /**
     * Delivers data pushed to an installation when it is this device's: as the broadcast that the
     * data's "action" names, carrying the data as JSON under "com.avos.avoscloud.Data".
     */
    public static void deliver(String installationId, final String data) {
        final Context context = AVOSCloud.applicationContext;
        if (context == null || installationId == null
                || !installationId.equals(AVInstallation.getCurrentInstallation().getObjectId())) {
            return;
        }
        final String action;
        try {
            action = new JSONObject(data).optString("action", null);
        } catch (JSONException e) {
            return;
        }
        if (action == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                intent.putExtra("com.avos.avoscloud.Data", data);
                context.sendBroadcast(intent);
            }
        });
    }
}
