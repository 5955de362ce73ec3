/* Stand-in for the Baidu map SDK (not served as a jar): a driving route. */
package com.baidu.mapapi.search.route;

public class DrivingRouteLine extends RouteLine {

    DrivingRouteLine(int distance, int duration) {
        super(distance, duration);
    }
}
