/*
 * Request body for login, registration and token refresh. Every field is write-only through
 * setters, so a caller fills in the fields it needs and sends the object; nothing here reads them
 * back.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Login, registration and token-refresh request. deviceType 2 is Android.
 */
public class Profile extends BaseDoc {
    private String token;
    private String id;
    private String mobilePhone;
    private String code;
    private String deviceId;
    /**
     * A primitive int, so it stays 0 when setDeviceType is never called.
     */
    private int deviceType;
    /**
     * The next two fields are separate ids with different casing and separate setters, so setting
     * one leaves the other unchanged.
     */
    private String leanCloudPushId;
    private String leancloudId;
    private String wxAppOpenId;
    private String wxUnionId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setLeanCloudPushId(String leanCloudPushId) {
        this.leanCloudPushId = leanCloudPushId;
    }

    public void setLeancloudId(String leancloudId) {
        this.leancloudId = leancloudId;
    }

    public void setWxAppOpenId(String wxAppOpenId) {
        this.wxAppOpenId = wxAppOpenId;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }
}
