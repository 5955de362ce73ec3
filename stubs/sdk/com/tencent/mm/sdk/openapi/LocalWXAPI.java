/* Stand-in for the legacy WeChat SDK, com.tencent.mm.sdk (not served as a jar): plays the WeChat app on this device.
 * It counts as installed unless the system property wechat.installed is "false". Sending a
 * SendAuth.Req of a registered app signs the user in at once: the app's
 * <package>.wxapi.WXEntryActivity is started with a new one-time code, which handleIntent hands
 * to the handler's onResp as a SendAuth.Resp. */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

class LocalWXAPI implements IWXAPI {

    static final String EXTRA_ERR_CODE = "wxapi.errCode";
    static final String EXTRA_CODE = "wxapi.authCode";

    private final Context context;
    private final String appId;
    private boolean registered;

    LocalWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        return !"false".equals(System.getProperty("wechat.installed"));
    }

    @Override
    public boolean registerApp(String appId) {
        registered = isWXAppInstalled() && this.appId != null && this.appId.equals(appId);
        return registered;
    }

    @Override
    public void unregisterApp() {
        registered = false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Only SendAuth.Req is accepted here; the real SDK also sends other requests, such as
        // shared messages.
        if (!registered || !(req instanceof SendAuth.Req)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        handler.onResp(resp);
        return true;
    }
}
