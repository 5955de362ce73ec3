/*
 * Public profile of a comment's author or addressee: id, nickname, picture, profession, years of
 * work and an anonymity flag, all settable except type.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Author or addressee of a comment. anonymous 1 hides the name; type 1 is a leader; workYears 100
 * means more than ten years.
 */
public class CommentUser extends BaseDoc {
    private String userId;
    private String nickname;
    private String picUrl;
    private String profession;
    /**
     * 100 stands for more than ten years, so display code must check it before printing a year
     * count.
     */
    private int workYears;
    /**
     * An int flag, not a boolean; 1 hides the name.
     */
    private int anonymous;
    private int type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public int getWorkYears() {
        return workYears;
    }

    public void setWorkYears(int workYears) {
        this.workYears = workYears;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getType() {
        return type;
    }
}
