/*
 * Holds a candidate's contact and notification switches plus CallTime values for workdays and
 * weekends. Each Boolean flag has two getters, isX and getIsX, that return the same field.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class CandidateConfig extends BaseDoc {

    /**
     * Boxed, so null stands for unset as opposed to false; unboxing an unset flag into boolean
     * throws.
     */
    private Boolean isSendResume;
    private Boolean isCall;
    private Boolean isChat;
    private Boolean isPush;
    /**
     * Its setter, setWorkdayCall, sits at the end of the class rather than beside the getter.
     */
    private CallTime workdayCall;

    private CallTime weekendCall;

    public Boolean isSendResume() {
        return isSendResume;
    }

    public void setSendResume(Boolean sendResume) {
        isSendResume = sendResume;
    }

    public Boolean isCall() {
        return isCall;
    }

    public void setCall(Boolean call) {
        isCall = call;
    }

    public Boolean isChat() {
        return isChat;
    }

    public void setChat(Boolean chat) {
        isChat = chat;
    }

    public Boolean isPush() {
        return isPush;
    }

    public void setPush(Boolean push) {
        isPush = push;
    }

    public CallTime getWorkdayCall() {
        return workdayCall;
    }


    public void setWeekendCall(CallTime weekendCall) {
        this.weekendCall = weekendCall;
    }

    /**
     * Reads the same field as isSendResume(); the other getIsX methods likewise mirror their isX
     * counterparts.
     */
    public Boolean getIsSendResume() {
        return isSendResume;
    }

    public Boolean getIsCall() {
        return isCall;
    }

    public Boolean getIsChat() {
        return isChat;
    }

    public Boolean getIsPush() {
        return isPush;
    }

    public CallTime getWeekendCall() {
        return weekendCall;
    }

    public void setWorkdayCall(CallTime workdayCall) {
        this.workdayCall = workdayCall;
    }
}
