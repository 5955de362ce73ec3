package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.Arrays;
import java.util.List;

/**
 * 职位. Salaries are in K, seniorities in years (100 means more than ten), degreeLevel a Degree
 * index, times in milliseconds.
 */
public class JD extends BaseDoc {
    private String id;
    private String title;
    private String category;
    private String location;
    /**
     * In K, e.g. 15 and 25 for a 15K-25K job; the salary text is kept apart from these two.
     */
    private int minSalary;
    private int maxSalary;
    /**
     * 100 in maxSeniority stands for more than ten years, so it is not a plain count of years.
     */
    private int minSeniority;
    private int maxSeniority;
    /**
     * Pass this to Degree.getName; an index out of range gives "".
     */
    private int degreeLevel;
    private String description;
    private String salary;
    /**
     * company and companyName/companyLogoUrl are separate fields; nothing here keeps them in step.
     */
    private Company company;
    private String companyName;
    private String companyLogoUrl;
    private long publishTime;
    private long modifiedTime;
    private int viewCount;
    private int commentCount;
    private int likedCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getLocation() {
        return location;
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

    public String getDescription() {
        return description;
    }

    public String getSalary() {
        return salary;
    }

    public Company getCompany() {
        return company;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikedCount() {
        return likedCount;
    }

    /**
     * 学历: the index of a name in NAMES is the value stored as degreeLevel or degree.
     */
    public static class Degree {
        /**
         * The position is the stored value, e.g. 1 is "本科", so new names must go at the end or
         * stored values change meaning.
         */
        private static final List<String> NAMES = Arrays.asList("大专", "本科", "硕士", "博士", "其他");

        /**
         * Gives "" for an index that names no degree.
         */
        public static String getName(int index) {
            // Guards both ends instead of letting get throw, e.g. getName(5) or getName(-1) gives
            // "".
            return index >= 0 && index < NAMES.size() ? NAMES.get(index) : "";
        }

        /**
         * A name that is not in the list counts as "其他".
         */
        public static int getIndex(String name) {
            // A null or unknown name both miss here and fall back to "其他", index 4.
            int index = NAMES.indexOf(name);
            return index >= 0 ? index : NAMES.indexOf("其他");
        }
    }
}
