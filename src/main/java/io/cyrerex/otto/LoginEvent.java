package io.cyrerex.otto;

 /**
  * 点击全局切换登录页面
  */
 public class LoginEvent {
    }
