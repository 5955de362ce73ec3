/*
 * Bundles a user's basic profile, work and education lists, inviting company names, an invite
 * flag, extra data and an attached job. Only the job and the invite flag have setters, and
 * getCompanies turns the company list into one display string.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

public class User extends BaseDoc {
    private UserBasic basic;
    private ArrayList<CandidateWork> work;
    private ArrayList<CandidateEdu> edu;
    private ArrayList<String> inviteCompany;
    private int isInvite;   //是否邀请
    private Expand expand;
    private JD job;

    public ArrayList<CandidateWork> getWork() {
        return work;
    }

    public ArrayList<CandidateEdu> getEdu() {
        return edu;
    }

    public UserBasic getBasic() {
        return basic;
    }

    public Expand getExpand() {
        return expand;
    }

    public ArrayList<String> getInviteCompany() {
        return inviteCompany;
    }

    public JD getJob() {
        return job;
    }

    public void setJob(JD job) {
        this.job = job;
    }

    public int getIsInvite() {
        return isInvite;
    }

    public void setIsInvite(int isInvite) {
        this.isInvite = isInvite;
    }

    /**
     * Joins inviteCompany with "、" between names, so [A, B, C] gives "A、B、C". A null or empty list
     * gives "".
     */
    public String getCompanies() {
        StringBuilder sb = new StringBuilder();
        if (inviteCompany != null) {
            for (int i = 0; i < inviteCompany.size(); i++) {
                sb.append(inviteCompany.get(i));
                // The separator goes only between items, so the last name gets no trailing mark.
                if (i != inviteCompany.size() - 1) {
                    sb.append("、");
                }
            }
        }
        return sb.toString();
    }
}
