/* Stand-in for ShareSDK (not served as a jar): the activity WeChat hands its messages to; no
 * message ever comes from WeChat here, so the two callbacks are only there to be overridden. */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
