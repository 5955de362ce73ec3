/*
 * Carries a father Profession and a boxed Integer selected value, which can be null. Only the
 * constructor sets them.
 */
package io.cyrerex.otto;

import io.cyrerex.model.Profession;

public class PosSelectedEvent {
    private Profession father;
    private Integer selected;

    public PosSelectedEvent(Profession father, Integer selected) {
        this.father = father;
        this.selected = selected;
    }

    public Profession getFather() {
        return father;
    }

    public Integer getSelected() {
        return selected;
    }
}
