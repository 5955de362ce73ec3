/* Stand-in for the Baidu map SDK (not served as a jar): nothing to initialise without the native renderer. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
