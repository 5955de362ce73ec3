/*
 * Read-only completeness flag and percentage; when never set they read as false and 0.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class Expand extends BaseDoc {
    private boolean infoComplete;
    private int infoCompletePercent;

    public boolean isInfoComplete() {
        return infoComplete;
    }

    public int getInfoCompletePercent() {
        return infoCompletePercent;
    }
}
