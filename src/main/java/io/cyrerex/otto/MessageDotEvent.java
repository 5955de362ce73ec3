/*
 * Carries an int count that stays 0 unless setCount is called.
 */
package io.cyrerex.otto;

 /**
  * 上传消息preView事件，用于显示未读消息的个数
  */
 public class MessageDotEvent {
    int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
