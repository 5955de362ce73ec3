package io.cyrerex.otto;

 /**
  * 点击中介sheet事件
  */
 public class BrokerEvent {
    }
