/*
 * Carries only a child Profession, set once in the constructor.
 */
package io.cyrerex.otto;

import io.cyrerex.model.Profession;

/**
 * 点击子职能
 */
public class PosOpptMinusEvent {

    private Profession child;

    public PosOpptMinusEvent(Profession child) {
        this.child = child;
    }


    public Profession getChild() {
        return child;
    }
}
