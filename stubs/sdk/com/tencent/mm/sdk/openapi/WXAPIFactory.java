/* Stand-in for the legacy WeChat SDK, com.tencent.mm.sdk (not served as a jar): hands out the in-process WeChat stand-in. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /**
     * checkSignature is ignored here; the real factory uses it to decide whether to verify
     * WeChat's app signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }
}
