package io.cyrerex.otto;

 /**
  * 切换为候选人管理员的事件
  */
 public class LeaderRoleEvent {
    }
