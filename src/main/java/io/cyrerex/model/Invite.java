/*
 * Carries invite data for an account: the list of invited accounts, a count, a type code, new and
 * leader flags, and leancloudId, token and expire values. It is a plain bean whose text form comes
 * from BaseDoc.toString.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

/**
 * 用户邀请
 */
public class Invite extends BaseDoc {
    private String id;
    private ArrayList<String> inviteAccount;
    /**
     * inviteCount is set separately from inviteAccount, and nothing here keeps it equal to the
     * list size.
     */
    private int inviteCount;
    private int type;
    private boolean isNew;
    /**
     * Boxed Boolean, unlike isNew, so it can be null; when it is null, BaseDoc.toString leaves it
     * out.
     */
    private Boolean isLeader;
    /**
     * leancloudId, token and expire have getters but no setters in this class.
     */
    private String leancloudId;
    private String token;
    private int expire;

    public String getLeancloudId() {
        return leancloudId;
    }

    public int getExpire() {
        return expire;
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getInviteAccount() {
        return inviteAccount;
    }

    public void setInviteAccount(ArrayList<String> inviteAccount) {
        this.inviteAccount = inviteAccount;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public Boolean getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(Boolean isLeader) {
        this.isLeader = isLeader;
    }
}
