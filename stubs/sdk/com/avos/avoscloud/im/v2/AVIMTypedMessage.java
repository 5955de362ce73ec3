/* Stand-in for the LeanCloud IM SDK (not served as a jar): a message of one of the reserved
 * types. */
package com.avos.avoscloud.im.v2;

import java.io.IOException;

public abstract class AVIMTypedMessage extends AVIMMessage {
    private final int messageType;

    protected AVIMTypedMessage(AVIMReservedMessageType type) {
        this.messageType = type.getType();
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * Called by the server before the message is stored; a message that carries a file stores it
     * here.
     */
    protected void upload() throws IOException {
    }
}
