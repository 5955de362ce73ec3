/*
 * Detail payload for one hunter: the Publisher record, lists of work and education entries, and
 * like and push flags for the viewer. The flags are primitive and default to false.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

public class HunterDetail extends BaseDoc {
    private boolean isLike;
    private boolean isPush;
    private Publisher hunter;
    private ArrayList<HunterExpDesc> work;
    private ArrayList<HunterEduDesc> edu;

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

    public Publisher getHunter() {
        return hunter;
    }

    public void setHunter(Publisher hunter) {
        this.hunter = hunter;
    }

    /**
     * Returned as stored and may be null, unlike Dict, whose getters replace null with an empty
     * list; the edu getter behaves the same.
     */
    public ArrayList<HunterExpDesc> getWork() {
        return work;
    }

    public void setWork(ArrayList<HunterExpDesc> work) {
        this.work = work;
    }

    public ArrayList<HunterEduDesc> getEdu() {
        return edu;
    }

    public void setEdu(ArrayList<HunterEduDesc> edu) {
        this.edu = edu;
    }
}
