package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Answer of WeChat's OAuth token and user-info calls, under WeChat's own keys.
 */
public class WXResult extends BaseDoc {
    /**
     * Names must stay equal to WeChat's keys, underscore included.
     */
    private String access_token;
    private String openid;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
