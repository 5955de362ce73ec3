/* Stand-in for ShareSDK (not served as a jar): hands out share targets (all alike here). */
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
