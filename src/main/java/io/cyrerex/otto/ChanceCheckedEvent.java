/*
 * Carries four lists of TagView.Tag, picked for chance info, wished salary, wished location and
 * wished company. It is a plain holder: each field starts null, and each setter stores the given
 * list itself, so later changes to that list show through the getters.
 */
package io.cyrerex.otto;

import io.cyrerex.library.views.TagView;

import java.util.ArrayList;

public class ChanceCheckedEvent {
    private ArrayList<TagView.Tag> chanceInfo;
    private ArrayList<TagView.Tag> wishSalary;
    private ArrayList<TagView.Tag> wishLocation;
    private ArrayList<TagView.Tag> wishCompany;

    public ArrayList<TagView.Tag> getChanceInfo() {
        return chanceInfo;
    }

    public void setChanceInfo(ArrayList<TagView.Tag> chanceInfo) {
        this.chanceInfo = chanceInfo;
    }

    public ArrayList<TagView.Tag> getWishSalary() {
        return wishSalary;
    }

    public void setWishSalary(ArrayList<TagView.Tag> wishSalary) {
        this.wishSalary = wishSalary;
    }

    public ArrayList<TagView.Tag> getWishLocation() {
        return wishLocation;
    }

    public void setWishLocation(ArrayList<TagView.Tag> wishLocation) {
        this.wishLocation = wishLocation;
    }

    public ArrayList<TagView.Tag> getWishCompany() {
        return wishCompany;
    }

    public void setWishCompany(ArrayList<TagView.Tag> wishCompany) {
        this.wishCompany = wishCompany;
    }
}
