/*
 * Carries one string id, kept as convid, for a request to clear an unread count. A setter can
 * replace it.
 */
package io.cyrerex.otto;

 public class ClearUnReadCountEvent {
    private String convid;

    public ClearUnReadCountEvent(String id) {
        this.convid = id;
    }

    public String getConvid() {
        return convid;
    }

    public void setConvid(String convid) {
        this.convid = convid;
    }
}
