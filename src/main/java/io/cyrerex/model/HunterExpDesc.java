package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Work entry of a hunter's profile; seniority is the number of years.
 */
public class HunterExpDesc extends BaseDoc {
    private String company;
    private String profession;
    /**
     * Kept as text, not a number, unlike UserBasic's Integer seniority.
     */
    private String seniority;

    public String getCompany() {
        return company;
    }

    public String getProfession() {
        return profession;
    }

    public String getSeniority() {
        return seniority;
    }
}
