package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * A candidate's answer to a job invitation, with an optional postscript.
 */
public class JobPending extends BaseDoc {
    /**
     * userId and jobId only have setters; only the postscript can be read back.
     */
    private String userId;
    private String jobId;
    private String postscript;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getPostscript() {
        return postscript;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }
}
