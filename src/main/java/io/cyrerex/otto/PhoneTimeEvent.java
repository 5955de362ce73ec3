/*
 * Carries a workday time string and a weekend time string. The constructor takes them in that
 * order, and there are no setters.
 */
package io.cyrerex.otto;

 /**
  * 用来发射电话时间的
  */
 public class PhoneTimeEvent {
    String timeWorkDay;
    String timeWeekEnd;

    public String getTimeWorkDay() {
        return timeWorkDay;
    }

    public String getTimeWeekEnd() {
        return timeWeekEnd;
    }


    public PhoneTimeEvent(String workDay, String weekend) {
        this.timeWorkDay = workDay;
        this.timeWeekEnd = weekend;
    }
}
