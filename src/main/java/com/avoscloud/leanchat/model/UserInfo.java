package com.avoscloud.leanchat.model;

/**
 * A chat user's id, nickname and avatar URL, as stored in a conversation's "userinfo" attribute.
 */
public class UserInfo {
    private String id;
    private String nickname;
    private String avatar;

    public UserInfo() {
    }

    public UserInfo(String id, String nickname, String avatar) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
