/* Stand-in for ShareSDK (not served as a jar): a share target. No target app or service is
 * reachable here, so share does nothing. */
package cn.sharesdk.framework;

public class Platform {

    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public String titleUrl;
        public String imageUrl;
        public int shareType;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
    }

    public void share(ShareParams params) {
    }
}
