package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Education entry of a hunter's profile; degree is a JD.Degree index, null when not given.
 */
public class HunterEduDesc extends BaseDoc {
    private String school;
    private String major;
    /**
     * Integer, so null means not given; JD.Degree.getName turns a value into a name.
     */
    private Integer degree;

    public String getSchool() {
        return school;
    }

    public String getMajor() {
        return major;
    }

    public Integer getDegree() {
        return degree;
    }
}
