package io.cyrerex.otto;

 /**
  * 点击左滑动页面的关联邀请的Text
  */
 public class InviteEvent {
    }
