/*
 * Immutable event carrying the edited self-description text, set once in the constructor.
 */
package io.cyrerex.otto;

 /**
  * 个人简介修改事件
  */
 public class PersonalInfoEvent {
    private String desc;

    public PersonalInfoEvent(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
