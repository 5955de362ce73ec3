package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * 资讯: a news page with its cover; companyId is set when the news is about a company.
 */
public class News extends BaseDoc {
    private String title;
    private String summary;
    private String coverImgUrl;
    private String url;
    /**
     * Null when the news concerns no company, so check it before opening a company.
     */
    private String companyId;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getCompanyId() {
        return companyId;
    }
}
