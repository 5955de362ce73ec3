/*
 * A user's profile record: identity, contact, career and company fields, plus tag lists. Most
 * fields have a getter and a setter. id, picUrl, source, approve, activist, manualCompleteInfo,
 * modifiedTime, position, isLeader, companyId, companyName and title have getters only, so this
 * code cannot change them.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

/**
 * A user's profile. age "100" means over 40; seniority is in years (100 means more than ten);
 * currentSalary in K; degree a JD.Degree index; wishTags the chances wished for; source 4 marks
 * an imported profile, 5 a recommended one.
 */
public class UserBasic extends BaseDoc {
    private String id;
    private String nickName;
    private String picUrl;
    private String mobilePhone;
    private String profession;
    private String sex;
    /**
     * A String, not a number, so the over-40 marker is matched as the text "100".
     */
    private String age;
    private String location;
    private String currentCompany;
    private String description;
    /**
     * The boxed Integer fields here and below stay null until set. Unboxing a null into an int
     * throws NullPointerException, so check for null before arithmetic or comparisons.
     */
    private Integer degree;
    /**
     * Handle the marker 100 before any range check or display, or it reads as a hundred years of
     * seniority.
     */
    private Integer seniority;
    private Integer currentSalary;
    /**
     * The list fields are stored and returned by reference, so changes made through a getter's
     * list change this profile directly.
     */
    private ArrayList<String> homePage;
    private ArrayList<String> tags;
    private ArrayList<String> wishTags;
    private Integer source;
    private Integer approve;
    private Integer activist;
    /**
     * A primitive int, so it is 0 when never set, unlike the boxed fields, which are null.
     */
    private int manualCompleteInfo;
    private long modifiedTime;
    private String position;
    /**
     * A boxed Boolean that can be null as well as TRUE or FALSE; unboxing it directly in a
     * condition throws NullPointerException when it is null.
     */
    private Boolean isLeader;
    private String companyId;
    private String companyName;
    private String title;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCurrentCompany() {
        return currentCompany;
    }

    public void setCurrentCompany(String currentCompany) {
        this.currentCompany = currentCompany;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getDegree() {
        return degree;
    }

    public void setDegree(Integer degree) {
        this.degree = degree;
    }

    public Integer getSeniority() {
        return seniority;
    }

    public void setSeniority(Integer seniority) {
        this.seniority = seniority;
    }

    public Integer getCurrentSalary() {
        return currentSalary;
    }

    public void setCurrentSalary(Integer currentSalary) {
        this.currentSalary = currentSalary;
    }

    public ArrayList<String> getHomePage() {
        return homePage;
    }

    public void setHomePage(ArrayList<String> homePage) {
        this.homePage = homePage;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getWishTags() {
        return wishTags;
    }

    public void setWishTags(ArrayList<String> wishTags) {
        this.wishTags = wishTags;
    }

    public Integer getSource() {
        return source;
    }

    public Integer getApprove() {
        return approve;
    }

    public Integer getActivist() {
        return activist;
    }

    public int getManualCompleteInfo() {
        return manualCompleteInfo;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getPosition() {
        return position;
    }

    public Boolean getIsLeader() {
        return isLeader;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTitle() {
        return title;
    }
}
