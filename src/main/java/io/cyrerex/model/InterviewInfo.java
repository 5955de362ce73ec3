/*
 * An interview invitation a leader sends for one candidate and job. The three ids have setters
 * only, sendInterviewTime has a getter only, and time, address, contact, phone and postscript can
 * be both set and read.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * 面试邀请 a leader sends for a candidate and job; postscript may be null.
 */
public class InterviewInfo extends BaseDoc {
    /**
     * Set-only, like candidateId and jobId.
     */
    private String userId;
    private String candidateId;
    private String jobId;
    /**
     * Getter only, so this object cannot set it.
     */
    private long sendInterviewTime;
    private long interviewTime;
    private String interviewAddress;
    private String interviewContact;
    private String interviewPhone;
    /**
     * May be null, so display code must check it before use.
     */
    private String postscript;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public long getSendInterviewTime() {
        return sendInterviewTime;
    }

    public long getInterviewTime() {
        return interviewTime;
    }

    public void setInterviewTime(long interviewTime) {
        this.interviewTime = interviewTime;
    }

    public String getInterviewAddress() {
        return interviewAddress;
    }

    public void setInterviewAddress(String interviewAddress) {
        this.interviewAddress = interviewAddress;
    }

    public String getInterviewContact() {
        return interviewContact;
    }

    public void setInterviewContact(String interviewContact) {
        this.interviewContact = interviewContact;
    }

    public String getInterviewPhone() {
        return interviewPhone;
    }

    public void setInterviewPhone(String interviewPhone) {
        this.interviewPhone = interviewPhone;
    }

    public String getPostscript() {
        return postscript;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }
}
