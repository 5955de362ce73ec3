/*
 * Carries one company string that only the constructor sets, since there is no setter.
 */
package io.cyrerex.otto;

 /**
  * 最近雇主被单击的event
  */
 public class CompanyCheckedEvent {
    private String company;

    public CompanyCheckedEvent(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }
}
