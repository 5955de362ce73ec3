/*
 * Carries one school string that only the constructor sets.
 */
package io.cyrerex.otto;

public class SchoolCheckedEvent {
    private String school;

    public SchoolCheckedEvent(String school) {
        this.school = school;
    }

    public String getSchool() {
        return school;
    }
}
