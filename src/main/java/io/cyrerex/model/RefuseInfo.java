/*
 * Holds a refusal's postscript text and a long sendInterviewTime. BaseDoc.toString skips a null
 * postscript but always prints the time.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class RefuseInfo extends BaseDoc{

    private String postscript;
    private long sendInterviewTime;

    public String getPostscript() {
        return postscript;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }

    public long getSendInterviewTime() {
        return sendInterviewTime;
    }

    public void setSendInterviewTime(long sendInterviewTime) {
        this.sendInterviewTime = sendInterviewTime;
    }

}
