package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * A company that has invited the candidate.
 */
public class ReceiveInvitation extends BaseDoc {
    private String companyName;
    /**
     * Read-only here; neither field has a setter.
     */
    private String logoUrl;

    public String getCompanyName() {
        return companyName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
