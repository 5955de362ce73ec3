/* Stand-in for ShareSDK (not served as a jar): a message from WeChat. */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public Object mediaObject;
}
