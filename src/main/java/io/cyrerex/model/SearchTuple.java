package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Row of hot search (type "1".."4") or of search results (type "JOB" or "COMPANY").
 */
public class SearchTuple extends BaseDoc {
    private String id;
    /**
     * A String even for hot search, so compare with "1", not 1; "JOB" and "COMPANY" mark results.
     */
    private String type;
    private String name;
    private String label;
    private String url;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
