/*
 * Read-only home page topic card: a type code that decides the tap target, with a title, subtitle,
 * mark text, background image and url to show.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Home page topic; type 1 to 4 decides where a tap leads.
 */
public class Topic extends BaseDoc {
    /**
     * An int code expected to be from 1 to 4.
     */
    private int type;
    private String title;
    private String subtitle;
    private String mark;
    private String bgImg;
    private String url;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMark() {
        return mark;
    }

    public String getBgImg() {
        return bgImg;
    }

    public String getUrl() {
        return url;
    }
}
