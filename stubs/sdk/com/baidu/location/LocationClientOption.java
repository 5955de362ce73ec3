/* Stand-in for the Baidu location SDK (not served as a jar): the options of a location request; only whether the
 * address is wanted is kept. */
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Ignored in this stub; Baidu's client repeats fixes at this interval.
     */
    public void setScanSpan(int scanSpan) {
    }
}
