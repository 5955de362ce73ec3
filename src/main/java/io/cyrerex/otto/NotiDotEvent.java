/*
 * Immutable event posted to update the notice dot, with the count fixed at construction.
 */
package io.cyrerex.otto;

 /**
  * 通知红点事件，count 为未读通知的个数
  */
 public class NotiDotEvent {
    private int count;

    public NotiDotEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
