/* Stand-in for ShareSDK (not served as a jar): an app message carried by WeChat. */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

    public String extInfo;
}
