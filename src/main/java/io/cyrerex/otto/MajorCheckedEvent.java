/*
 * Carries one major string that only the constructor sets.
 */
package io.cyrerex.otto;

 /**
  * 点击专业弹出框事件
  */
 public class MajorCheckedEvent {
    private String major;

    public MajorCheckedEvent(String major) {
        this.major = major;
    }

    public String getMajor() {
        return major;
    }
}
