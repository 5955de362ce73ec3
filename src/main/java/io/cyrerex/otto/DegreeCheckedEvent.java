/*
 * Carries one degree string given to the constructor; there is no setter to change it.
 */
package io.cyrerex.otto;

 /**
  * 教育弹出框事件
  */
 public class DegreeCheckedEvent {
    private String degree;

    public DegreeCheckedEvent(String degree) {
        this.degree = degree;
    }

    public String getDegree() {
        return degree;
    }
}
