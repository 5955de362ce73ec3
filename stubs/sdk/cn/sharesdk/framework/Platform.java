/* Stand-in for ShareSDK (not served as a jar): a share target. No target app or service is
 * reachable here, so a target keeps what it was asked to share and reports the share done. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private ShareParams shared;

    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public String titleUrl;
        public String imageUrl;
        public int shareType;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        shared = params;
        if (listener != null) {
            // Calls onComplete at once on the caller's thread with an empty result; ShareSDK
            // reports the outcome later.
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** What this target was last asked to share, or null. */
    public ShareParams getShared() {
        return shared;
    }
}
