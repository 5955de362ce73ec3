/*
 * Three nullable switches for a hunter: accepting résumés, chat and push, each with getIsX and
 * setIsX accessors. Null means unset, and unboxing it to boolean throws.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class HunterConfig extends BaseDoc{
    private Boolean isAcceptResume;
    private Boolean isChat;
    private Boolean isPush;

    public Boolean getIsAcceptResume() {
        return isAcceptResume;
    }

    public void setIsAcceptResume(Boolean isAcceptResume) {
        this.isAcceptResume = isAcceptResume;
    }

    public Boolean getIsChat() {
        return isChat;
    }

    public void setIsChat(Boolean isChat) {
        this.isChat = isChat;
    }

    public Boolean getIsPush() {
        return isPush;
    }

    public void setIsPush(Boolean isPush) {
        this.isPush = isPush;
    }
}
