/* Stand-in for the Baidu location SDK (not served as a jar): the callback that receives a location. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
