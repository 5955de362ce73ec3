/*
 * A company as the server returns it, plus distance, way and duration, which the device fills
 * after route search and can set.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

/**
 * 公司. distance, way and duration are filled on the device by route search: distance stays
 * negative until computed; way 0 is driving (km), 1 walking (m).
 */
public class Company extends BaseDoc {
    private String id;
    private String name;
    private String shortDesc;
    private String logoUrl;
    private String backgroundImage;
    private ArrayList<String> galleryUrls;
    private String address;
    private Loc loc;
    /**
     * Starts at -1 so "not yet computed" differs from a real distance of 0; sorting or display
     * must skip negative values.
     */
    private double distance = -1;
    /**
     * Sets the unit of distance: with way 0, distance 1.5 means 1.5 km; with way 1, it means 1.5
     * m.
     */
    private int way;
    private String duration;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public ArrayList<String> getGalleryUrls() {
        return galleryUrls;
    }

    public String getAddress() {
        return address;
    }

    public Loc getLoc() {
        return loc;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
