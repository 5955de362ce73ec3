/* Stand-in for the LeanCloud Android SDK (not served as a jar): result of a background save. */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
