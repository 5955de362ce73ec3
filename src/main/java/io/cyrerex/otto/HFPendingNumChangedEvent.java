/*
 * Carries one int pending count. It has the same shape as HIPendingNumChangedEvent and
 * PendingNumChangedEvent and differs from them only by class name.
 */
package io.cyrerex.otto;

public class HFPendingNumChangedEvent {
    private int pengdingNum;

    public HFPendingNumChangedEvent(int pengdingNum) {
        this.pengdingNum = pengdingNum;
    }

    public int getPengdingNum() {
        return pengdingNum;
    }

    public void setPengdingNum(int pengdingNum) {
        this.pengdingNum = pengdingNum;
    }
}
