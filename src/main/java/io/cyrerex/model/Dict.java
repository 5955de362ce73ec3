/*
 * Holds option lists such as schools, majors, degrees, salaries, cities and professions. Every
 * getter passes its field through getList, so callers never receive null.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

public class Dict extends BaseDoc {
    private ArrayList<String> school;
    private ArrayList<String> major;
    private ArrayList<String> degree;
    private ArrayList<String> company;
    private ArrayList<String> seniority;
    private ArrayList<String> hotcity;
    private ArrayList<String> wishTags;
    private ArrayList<String> wishSalary;
    private ArrayList<String> officialPost;
    private ArrayList<String> city;
    /**
     * The only list of objects rather than strings; getList's type parameter lets it share the
     * same null guard.
     */
    private ArrayList<Profession> profession;

    public ArrayList<String> getSchool() {
        return getList(school);
    }


    public ArrayList<String> getMajor() {
        return getList(major);
    }

    public ArrayList<String> getDegree() {
        return getList(degree);
    }

    public ArrayList<String> getCompany() {
        return getList(company);
    }

    public ArrayList<String> getSeniority() {
        return getList(seniority);
    }

    public ArrayList<String> getHotcity() {
        return getList(hotcity);
    }

    public ArrayList<String> getWishTags() {
        return getList(wishTags);
    }

    public ArrayList<String> getWishSalary() {
        return getList(wishSalary);
    }

    public ArrayList<String> getOfficialPost() {
        return getList(officialPost);
    }

    public ArrayList<String> getCity() {
        return getList(city);
    }

    public ArrayList<Profession> getProfession() {
        return getList(profession);
    }

    /**
     * Returns the stored list itself when non-null, so changes made through it persist. When the
     * field is null it returns a fresh empty list on every call without storing it, so anything
     * added to that list is lost.
     */
    public <T> ArrayList<T> getList(ArrayList<T> strings) {
        return strings == null ? new ArrayList<T>() : strings;
    }

}
