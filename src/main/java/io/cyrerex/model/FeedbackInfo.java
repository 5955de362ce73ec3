/*
 * Holds feedback for an invitation: a time, an integer state and a postscript text. The long and
 * int default to 0 when unset; postscript may be null.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class FeedbackInfo extends BaseDoc {
    private long feedbackInviteTime;
    private int feedbackState;
    private String postscript;

    public long getFeedbackInviteTime() {
        return feedbackInviteTime;
    }

    public void setFeedbackInviteTime(long feedbackInviteTime) {
        this.feedbackInviteTime = feedbackInviteTime;
    }

    public int getFeedbackState() {
        return feedbackState;
    }

    public void setFeedbackState(int feedbackState) {
        this.feedbackState = feedbackState;
    }

    public String getPostscript() {
        return postscript;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }
}
