/*
 * Carries an int count that stays 0 until setCount is called, because there is no constructor.
 */
package io.cyrerex.otto;

 /**
  * 上传headViewPager事件，用于显示左滑还是右滑面页的个数
  */
 public class LeftDotEvent {
    int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
