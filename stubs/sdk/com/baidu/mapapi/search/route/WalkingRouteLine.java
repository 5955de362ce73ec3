/* Stand-in for the Baidu map SDK (not served as a jar): a walking route. */
package com.baidu.mapapi.search.route;

public class WalkingRouteLine extends RouteLine {

    WalkingRouteLine(int distance, int duration) {
        super(distance, duration);
    }
}
