/*
 * Broker profile as the server returns it: picture, name, speciality and description, all
 * read-only.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * 经纪人
 */
public class Broker extends BaseDoc {
    private String picUrl;
    private String name;
    private String speciality;
    private String desc;

    public String getPicUrl() {
        return picUrl;
    }

    public String getName() {
        return name;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getDesc() {
        return desc;
    }
}
