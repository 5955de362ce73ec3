/* Stand-in for Umeng analytics (not served as a jar): nothing is collected or sent. */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean encrypt) {
    }
}
