package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Role to switch to: 1 candidate, 2 leader.
 */
public class Role extends BaseDoc {
    /**
     * Fixed at construction; no value outside 1 and 2 is rejected.
     */
    private int role;

    public Role(int role) {
        this.role = role;
    }
}
