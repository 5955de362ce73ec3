package io.cyrerex.otto;

 /**
  * 切换为候选人角色的事件
  */
 public class CandidateRoleEvent {
    }
