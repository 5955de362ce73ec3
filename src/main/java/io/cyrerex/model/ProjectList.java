/*
 * A project entry with a name, profession, description and a time span in milliseconds. Every
 * field except id has a setter, so this code cannot change id.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * 项目经历 of a work experience. startTime 0 means unset; endTime -1 means "至今".
 */
public class ProjectList extends BaseDoc {
    private String id;
    private String name;
    private String profession;
    private String description;
    /**
     * Check for 0 before formatting this as a date, because 0 is the unset marker and not a real
     * time.
     */
    private long startTime;
    /**
     * Compare with -1 before treating this as a timestamp, because -1 marks an open end and is not
     * a real end time.
     */
    private long endTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
