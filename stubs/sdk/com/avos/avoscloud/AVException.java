/* Stand-in for the LeanCloud Android SDK (not served as a jar): the SDK's checked error. */
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int NOT_INITIALIZED = 1;
    public static final int OTHER_CAUSE = -1;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AVException(String message, Throwable cause) {
        super(message, cause);
        this.code = OTHER_CAUSE;
    }

    public int getCode() {
        return code;
    }
}
