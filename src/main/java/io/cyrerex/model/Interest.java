/*
 * Holds one interest record that links a JD job and a Hunter with a like flag and two long
 * timestamps. All state is plain fields behind getters and setters, and BaseDoc supplies the text
 * form.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * 猎头关注记录
 */
public class Interest extends BaseDoc {
    private JD job;
    private Hunter hunter;
    private boolean isLike;
    private long likeTime;
    private long modifiedTime;

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(long likeTime) {
        this.likeTime = likeTime;
    }

    /**
     * Named getIsLike rather than isLike, so BaseDoc.toString picks it up and prints it under the
     * key "islike".
     */
    public boolean getIsLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public JD getJob() {
        return job;
    }

    public void setJob(JD job) {
        this.job = job;
    }

    public Hunter getHunter() {
        return hunter;
    }

    public void setHunter(Hunter hunter) {
        this.hunter = hunter;
    }
}
