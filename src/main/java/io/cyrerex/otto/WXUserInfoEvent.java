/*
 * Carries one WXResult passed to the constructor, with no setter to replace it.
 */
package io.cyrerex.otto;

import io.cyrerex.model.WXResult;

public class WXUserInfoEvent {
    private WXResult wxResult;

    public WXUserInfoEvent(WXResult wxResult) {
        this.wxResult = wxResult;
    }

    public WXResult getWxResult() {
        return wxResult;
    }
}
