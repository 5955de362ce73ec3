/*
 * Models a hunter profile with identity, text, media, statistics and tag lists, plus a nested
 * HunterConfig. Most members are plain accessors. getWishTagsString and getProfessionsTagsString
 * join wishTags or wishProfessions with "·" on their first call and cache the result in a
 * StringBuilder field, so later list changes do not show until the cache is reset. Only
 * wishTagsString can be reset, through setWishTagsString.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

public class Hunter extends BaseDoc {

    private String id;
    private String nickName;
    private String status;
    private String desc;
    private String age;
    private String sex;
    private String location;
    private String picUrl;
    private String about;
    private String title;
    private String opinion;
    private HunterConfig config;
    private ArrayList<String> wishTags;
    private ArrayList<String> album;
    /**
     * Counts and rates are boxed Integers and may be null; unboxing an unset one throws.
     */
    private Integer sendJdCount;
    private ArrayList<String> honorList;
    private Integer successRate;
    private Integer rate;
    private ArrayList<String> wishProfessions;
    /**
     * The modified and create times are primitive longs and read as 0 when absent.
     */
    private long modifiedTime;
    private String personalBackground;
    private long createTime;
    /**
     * Lazily built join caches; null means not built yet.
     */
    private StringBuilder wishTagsString;
    private StringBuilder professionsTagsString;
    private String backgroundUrl;

    private String position;
    private String district; //区域
    private String seniority; //从业年限

    private String wishSalary; //期望薪资
    /**
     * A String, kept apart from the Integer sendJdCount.
     */
    private String jdCount; //在招职位数
    private String personalInfo; //个人简介
    private String companyName;//企业名称

    public HunterConfig getConfig() {
        return config;
    }

    public void setConfig(HunterConfig config) {
        this.config = config;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ArrayList<String> getWishProfessions() {
        return wishProfessions;
    }

    public ArrayList<String> getAlbum() {
        return album;
    }

    public ArrayList<String> getHonorList() {
        return honorList;
    }

    public Integer getSendJdCount() {
        return sendJdCount;
    }

    public Integer getSuccessRate() {
        return successRate;
    }

    public Integer getRate() {
        return rate;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getLocation() {
        return location;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getAbout() {
        return about;
    }

    public String getOpinion() {
        return opinion;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getPersonalBackground() {
        return personalBackground;
    }

    public String getWishTagsString() {
        // Built only while the cache is null; a null or empty wishTags caches an empty builder, so
        // tags set later still yield an empty string until the cache is reset.
        if (wishTagsString == null) {
            wishTagsString = new StringBuilder();
            if (wishTags != null && !wishTags.isEmpty()) {
                for (int i = 0; i < wishTags.size(); i++) {
                    wishTagsString.append(wishTags.get(i));
                    // The separator goes only between items, e.g. [A, B, C] gives A·B·C and [A]
                    // gives A.
                    if (i + 1 < wishTags.size()) {
                        wishTagsString.append("·");
                    }
                }
            }
        }
        // Returns a new String, so callers cannot change the cached builder through it.
        return wishTagsString.toString();
    }

    /**
     * Same join over wishProfessions, but it returns the cached builder itself, so anything a
     * caller appends stays in the cache and appears on later calls.
     */
    public StringBuilder getProfessionsTagsString() {
        if (professionsTagsString == null) {
            professionsTagsString = new StringBuilder();
            if (wishProfessions != null && !wishProfessions.isEmpty()) {
                for (int i = 0; i < wishProfessions.size(); i++) {
                    professionsTagsString.append(wishProfessions.get(i));
                    if (i + 1 < wishProfessions.size()) {
                        professionsTagsString.append("·");
                    }
                }
            }
        }
        return professionsTagsString;
    }


    public ArrayList<String> getWishTags() {
        return wishTags;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public void setPersonalBackground(String personalBackground) {
        this.personalBackground = personalBackground;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Replaces the cache directly; passing null makes the next getWishTagsString rebuild from the
     * current wishTags.
     */
    public void setWishTagsString(StringBuilder wishTagsString) {
        this.wishTagsString = wishTagsString;
    }

    /**
     * Leaves any cached joined string untouched.
     */
    public void setWishTags(ArrayList<String> wishTags) {
        this.wishTags = wishTags;
    }

    /**
     * Leaves a built professionsTagsString untouched, and that cache has no setter to reset it.
     */
    public void setWishProfessions(ArrayList<String> wishProfessions) {
        this.wishProfessions = wishProfessions;
    }

    public void setAlbum(ArrayList<String> album) {
        this.album = album;
    }

    public void setHonorList(ArrayList<String> honorList) {
        this.honorList = honorList;
    }

    public void setSendJdCount(Integer sendJdCount) {
        this.sendJdCount = sendJdCount;
    }

    public void setSuccessRate(Integer successRate) {
        this.successRate = successRate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSeniority() {
        return seniority;
    }

    public void setSeniority(String seniority) {
        this.seniority = seniority;
    }

    public String getWishSalary() {
        return wishSalary;
    }

    public void setWishSalary(String wishSalary) {
        this.wishSalary = wishSalary;
    }

    public String getJdCount() {
        return jdCount;
    }

    public void setJdCount(String jdCount) {
        this.jdCount = jdCount;
    }

    public String getPersonalInfo() {
        return personalInfo;
    }

    public void setPersonalInfo(String personalInfo) {
        this.personalInfo = personalInfo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
