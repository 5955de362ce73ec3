package io.cyrerex.push;

import io.cyrerex.model.base.BaseDoc;

import java.util.Map;

/**
 * A notice for one user: its type (e.g. LEADER_SEND_INVITE), the ids it concerns in param
 * ("jobId", "candidateId"), the text shown and its time in milliseconds.
 */
public class Notify extends BaseDoc {
    private String type;
    /**
     * Keys such as "jobId" and "candidateId"; the map is stored and returned without copying and
     * may be null.
     */
    private Map<String, String> param;
    private String userId;
    private String content;
    /**
     * In milliseconds, so divide by 1000 before passing it where seconds are expected.
     */
    private long timeline;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimeline() {
        return timeline;
    }

    public void setTimeline(long timeline) {
        this.timeline = timeline;
    }
}
