package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * State of a broker application: 1 under review, 2 approved, 3 rejected (with a reason).
 */
public class BrokerStatus extends BaseDoc {
    private int status;
    private String refuseReason;

    public int getStatus() {
        return status;
    }

    /**
     * There is no range check; any int is stored, not just 1 to 3.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getRefuseReason() {
        return refuseReason;
    }
}
