/*
 * Holds a parsed push payload: the action, the alert text used as the notification body, and the
 * nested Notify whose type and params choose the tap target.
 */
package io.cyrerex.push;

import io.cyrerex.model.base.BaseDoc;

public class PushMessage extends BaseDoc{
    String action;
    String alert;
    Notify notify;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public Notify getNotify(){
        return  notify;
    }
    public void setNotify(Notify notify){
        this.notify=notify;
    }
}
