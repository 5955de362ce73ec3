/*
 * One education entry of a candidate; school, degree, major and end time have setters so the entry
 * can be edited on the device, while id is read-only.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * 教育经历. degree is a JD.Degree index, null when not given; endTime 0 means no year set.
 */
public class CandidateEdu extends BaseDoc {
    private String id;
    private String school;
    /**
     * Integer rather than int so an unset degree stays null instead of reading as index 0.
     */
    private Integer degree;
    private String major;
    private long endTime;

    public String getId() {
        return id;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public Integer getDegree() {
        return degree;
    }

    public void setDegree(Integer degree) {
        this.degree = degree;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
