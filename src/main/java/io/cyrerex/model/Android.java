package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Version info of the Android app: versions are version codes, update is the download address.
 */
public class Android extends BaseDoc {
    /**
     * Both codes default to 0 and the three strings to null until the object is filled.
     */
    private int minVersion;
    private int currentVersion;
    private String update;
    private String msg;
    private String forceMsg;

    public int getMinVersion() {
        return minVersion;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public String getUpdate() {
        return update;
    }

    public String getMsg() {
        return msg;
    }

    public String getForceMsg() {
        return forceMsg;
    }
}
