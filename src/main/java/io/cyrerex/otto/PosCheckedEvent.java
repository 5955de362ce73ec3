/*
 * Carries a father Profession and a child Profession, passed in that order. It has the same shape
 * as MinusCheckedEvent and differs only by class.
 */
package io.cyrerex.otto;

import io.cyrerex.model.Profession;

public class PosCheckedEvent {
    private Profession father;
    private Profession child;

    public PosCheckedEvent( Profession father,Profession child) {
        this.father = father;
        this.child = child;
    }

    public Profession getFather() {
        return father;
    }

    public Profession getChild() {
        return child;
    }
}
