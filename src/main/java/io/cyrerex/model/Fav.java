/*
 * One liked job in the candidate's lists, read-only: job id, like state, push flag, company logo
 * and name, title, district, salary and seniority ranges, degree level and two times.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Row of the candidate's liked-job lists. id is the job id; likeState is -1, 0 or 1.
 */
public class Fav extends BaseDoc {
    private String id;
    /**
     * Three-valued, so a plain liked/not-liked boolean test misses one case.
     */
    private int likeState;
    /**
     * The getter is named isPush, matching the field name.
     */
    private boolean isPush;
    private String companyLogoUrl;
    private String companyName;
    private String title;
    private String district;
    /**
     * Lower and upper salary bounds come as separate ints.
     */
    private int minSalary;
    private int maxSalary;
    /**
     * Lower and upper seniority bounds come as separate ints.
     */
    private int minSeniority;
    private int maxSeniority;
    private int degreeLevel;
    private long modifiedTime;
    private long showTime;

    public String getId() {
        return id;
    }

    public int getLikeState() {
        return likeState;
    }

    public boolean isPush() {
        return isPush;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTitle() {
        return title;
    }

    public String getDistrict() {
        return district;
    }

    public int getMinSalary() {
        return minSalary;
    }

    public int getMaxSalary() {
        return maxSalary;
    }

    public int getMinSeniority() {
        return minSeniority;
    }

    public int getMaxSeniority() {
        return maxSeniority;
    }

    public int getDegreeLevel() {
        return degreeLevel;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getShowTime() {
        return showTime;
    }
}
