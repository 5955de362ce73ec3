package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Promotion banner: the picture and the page it opens.
 */
public class Activity extends BaseDoc {
    /**
     * Both banner fields have getters only, and nothing in this class changes them.
     */
    private String picUrl;
    private String html5Url;

    public String getPicUrl() {
        return picUrl;
    }

    public String getHtml5Url() {
        return html5Url;
    }
}
