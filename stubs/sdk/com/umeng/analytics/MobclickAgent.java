/* Stand-in for Umeng analytics (not served as a jar): nothing is collected or sent. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }
}
