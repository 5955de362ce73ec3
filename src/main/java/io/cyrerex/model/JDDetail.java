/*
 * Bundles the values shown for one job: the JD, its Publisher, Company and UserBasic, plus like,
 * push and match values. It is a plain bean, and BaseDoc.toString builds its text form.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class JDDetail extends BaseDoc{
    private JD job;
    private Publisher hunter;
    private Company company;
    private UserBasic userBasic;
    private boolean isLike;
    private int isMatch;
    private boolean isPush;

    /**
     * Uses the is prefix, so BaseDoc.toString, which reads only get-prefixed methods, prints
     * neither isPush nor isLike.
     */
    public boolean isPush() {
        return isPush;
    }

    public void setIsPush(boolean isPush) {
        this.isPush = isPush;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }
    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setIsLike(Boolean isLike) {
        this.isLike = isLike;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public JD getJob() {
        return job;
    }

    public void setJob(JD job) {
        this.job = job;
    }

    public Publisher getHunter() {
        return hunter;
    }

    public void setHunter(Publisher hunter) {
        this.hunter = hunter;
    }

    public UserBasic getUserBasic() {
        return userBasic;
    }

    public void setUserBasic(UserBasic userBasic) {
        this.userBasic = userBasic;
    }

    public int getIsMatch() {
        return isMatch;
    }

    public void setIsMatch(int isMatch) {
        this.isMatch = isMatch;
    }
}
