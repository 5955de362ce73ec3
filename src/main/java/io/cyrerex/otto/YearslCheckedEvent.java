/*
 * Carries one years string that only the constructor sets.
 */
package io.cyrerex.otto;

public class YearslCheckedEvent {
    private String years;

    public YearslCheckedEvent(String years) {
        this.years = years;
    }

    public String getYears() {
        return years;
    }
}
