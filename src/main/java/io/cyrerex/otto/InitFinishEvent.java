package io.cyrerex.otto;

 /***
  * 初始化完成，关闭splash页面
  */
 public class InitFinishEvent {
    }
