/*
 * A candidate's review of a leader for one job. The three ids have setters only because they are
 * sent when posting; id and modifiedTime have getters only. The candidate's picture, nickname,
 * profession and seniority are stored on the review itself, so a list can show them from this
 * object alone.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * A candidate's review of a leader for one job: rate 5 good, 1 bad; anonymous 1 hides the author.
 */
public class HunterComment extends BaseDoc {
    private String id;
    private String candidateId;
    private String hunterId;
    private String jobId;
    /**
     * An int flag, not a boolean; 1 hides the author.
     */
    private int anonymous;
    /**
     * Only 5 (good) and 1 (bad) are given meaning.
     */
    private int rate;
    private String content;
    private String candidatePicUrl;
    private String candidateNickname;
    private String candidateProfession;
    /**
     * Integer so an unknown seniority stays null rather than reading as 0.
     */
    private Integer candidateSeniority;
    /**
     * Getter only; there is no setter here.
     */
    private long modifiedTime;

    public String getId() {
        return id;
    }

    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    public void setHunterId(String hunterId) {
        this.hunterId = hunterId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCandidatePicUrl() {
        return candidatePicUrl;
    }

    public void setCandidatePicUrl(String candidatePicUrl) {
        this.candidatePicUrl = candidatePicUrl;
    }

    public String getCandidateNickname() {
        return candidateNickname;
    }

    public void setCandidateNickname(String candidateNickname) {
        this.candidateNickname = candidateNickname;
    }

    public String getCandidateProfession() {
        return candidateProfession;
    }

    public void setCandidateProfession(String candidateProfession) {
        this.candidateProfession = candidateProfession;
    }

    public Integer getCandidateSeniority() {
        return candidateSeniority;
    }

    public void setCandidateSeniority(Integer candidateSeniority) {
        this.candidateSeniority = candidateSeniority;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
