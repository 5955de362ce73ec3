/* Stand-in for the LeanCloud IM SDK (not served as a jar): an IM error. */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {
    public AVIMException(String message) {
        super(message, null);
    }

    public AVIMException(String message, Throwable cause) {
        super(message, cause);
    }
}
