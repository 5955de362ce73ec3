/*
 * Describes one favorite entry that links a job, its hunter and leader publishers, a candidate,
 * and interview, refusal and feedback info, along with three timestamps and read, invite and
 * comment flags. It is a plain holder: each getter returns its field and each setter replaces it.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class FavDetail extends BaseDoc {

    private Publisher hunter;
    private Publisher leader;
    private JD job;
    private InterviewInfo interviewInfo;
    /**
     * The three timestamps are primitive longs, so an absent value reads as 0.
     */
    private long likeTime;
    private long inviteTime;
    private long showTime;
    /**
     * isRead and isInvite are boxed and may be null, unlike the primitive isComment, which
     * defaults to false.
     */
    private Boolean isRead;
    private Boolean isInvite;
    /**
     * Stored as candidate but exposed only through getUserBasic and setUserBasic.
     */
    private UserBasic candidate;
    private RefuseInfo refuseInfo;
    private boolean isComment;
    private FeedbackInfo feedbackInfo;

    public Publisher getHunter() {
        return hunter;
    }

    public void setHunter(Publisher hunter) {
        this.hunter = hunter;
    }

    public Publisher getLeader() {
        return leader;
    }

    public void setLeader(Publisher leader) {
        this.leader = leader;
    }

    public JD getJob() {
        return job;
    }

    public void setJob(JD job) {
        this.job = job;
    }

    public InterviewInfo getInterviewInfo() {
        return interviewInfo;
    }

    public void setInterviewInfo(InterviewInfo interviewInfo) {
        this.interviewInfo = interviewInfo;
    }

    public long getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(long likeTime) {
        this.likeTime = likeTime;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Boolean getIsInvite() {
        return isInvite;
    }

    public void setIsInvite(Boolean isInvite) {
        this.isInvite = isInvite;
    }

    public UserBasic getUserBasic() {
        return candidate;
    }

    public void setUserBasic(UserBasic userBasic) {
        this.candidate = userBasic;
    }

    public RefuseInfo getRefuseInfo() {
        return refuseInfo;
    }

    public void setRefuseInfo(RefuseInfo refuseInfo) {
        this.refuseInfo = refuseInfo;
    }

    public boolean isComment() {
        return isComment;
    }

    /**
     * The setter is named setIsComment while the getter is isComment, so both names are needed
     * when reflecting on this property.
     */
    public void setIsComment(boolean isComment) {
        this.isComment = isComment;
    }

    public FeedbackInfo getFeedbackInfo() {
        return feedbackInfo;
    }

    public void setFeedbackInfo(FeedbackInfo feedbackInfo) {
        this.feedbackInfo = feedbackInfo;
    }
}
