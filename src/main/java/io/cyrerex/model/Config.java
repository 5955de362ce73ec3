/*
 * Two nullable chat and push flags with getIsX and setIsX accessors; null means the flag was not
 * set.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class Config extends BaseDoc{
    private Boolean isChat;
    private Boolean isPush;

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
