/* Stand-in for the LeanCloud IM SDK (not served as a jar): a location message; its text names
 * the place. */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMLocationMessage extends AVIMTypedMessage {
    private String text;

    public AVIMLocationMessage() {
        super(AVIMReservedMessageType.LocationMessageType);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
