/*
 * One work entry of a candidate: company, job title, description, time range and its projects, all
 * editable except id.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

/**
 * 工作经历. startTime 0 means unset; endTime -1 means "至今".
 */
public class CandidateWork extends BaseDoc {
    private String id;
    private String company;
    private String profession;
    private String description;
    private long startTime;
    /**
     * -1 marks an ongoing job, so code that formats the range must test for it before treating the
     * value as a date.
     */
    private long endTime;
    /**
     * The getter and setter hand over the same list reference, so changing the returned list
     * changes this entry.
     */
    private ArrayList<ProjectList> projectList;

    public String getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public ArrayList<ProjectList> getProjectList() {
        return projectList;
    }

    public void setProjectList(ArrayList<ProjectList> projectList) {
        this.projectList = projectList;
    }
}
