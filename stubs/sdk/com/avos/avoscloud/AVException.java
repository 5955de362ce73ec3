/* Stand-in for the LeanCloud Android SDK (not served as a jar): the SDK's checked error. */
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message, Throwable cause) {
        super(message, cause);
    }
}
