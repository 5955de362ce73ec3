/*
 * Carries one int pengdingNum given to the constructor, which setPengdingNum can replace. The HF
 * and HI variants share this shape.
 */
package io.cyrerex.otto;

/***
 * 更新待处理数字 event
 */
public class PendingNumChangedEvent {
    private int pengdingNum;

    public PendingNumChangedEvent(int pengdingNum) {
        this.pengdingNum = pengdingNum;
    }

    public int getPengdingNum() {
        return pengdingNum;
    }

    public void setPengdingNum(int pengdingNum) {
        this.pengdingNum = pengdingNum;
    }
}
