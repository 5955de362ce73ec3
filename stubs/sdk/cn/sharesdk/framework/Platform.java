/* Stand-in for ShareSDK (not served as a jar): a share target. No target app or service is
 * reachable here, so share reports an error to the listener. */
package cn.sharesdk.framework;

public abstract class Platform {

    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public String titleUrl;
        public String imageUrl;
        public int shareType;
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException(getName() + " is not available on this device"));
        }
    }
}
