/*
 * Carries one Profession chosen at construction and read through getProfession. It has no setter.
 */
package io.cyrerex.otto;

import io.cyrerex.model.Profession;

 /**
  * 点击行业
  */
 public class ProCheckedEvent {
    private Profession profession;

    public ProCheckedEvent(Profession profession) {
        this.profession = profession;
    }

    public Profession getProfession() {
        return profession;
    }
}
