package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * A leader's job with the number of candidates still to look at for it.
 */
public class State extends BaseDoc {
    private JD job;
    /**
     * Counts candidates, not jobs; each State holds exactly one job.
     */
    private int total;

    public JD getJob() {
        return job;
    }

    public int getTotal() {
        return total;
    }
}
