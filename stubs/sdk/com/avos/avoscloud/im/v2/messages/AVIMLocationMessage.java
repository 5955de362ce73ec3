/* Stand-in for the LeanCloud IM SDK (not served as a jar): a location message. */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMLocationMessage extends AVIMTypedMessage {

    public AVIMLocationMessage() {
        super(AVIMReservedMessageType.LocationMessageType);
    }
}
