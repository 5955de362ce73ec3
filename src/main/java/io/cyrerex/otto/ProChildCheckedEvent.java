/*
 * Carries one Profession chosen at construction and read through getProfession. It has no setter
 * to replace it.
 */
package io.cyrerex.otto;

import io.cyrerex.model.Profession;

 /**
  * 点击哪个职位的event
  */
 public class ProChildCheckedEvent {
    private Profession profession;

    public ProChildCheckedEvent(Profession profession) {
        this.profession = profession;
    }

    public Profession getProfession() {
        return profession;
    }
}
