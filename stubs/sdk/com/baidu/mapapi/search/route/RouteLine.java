/* Stand-in for the Baidu map SDK (not served as a jar): the common part of a route. */
package com.baidu.mapapi.search.route;

public class RouteLine {

    private final int distance;
    private final int duration;

    RouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    /**
     * Metres.
     */
    public int getDistance() {
        return distance;
    }

    /**
     * Seconds.
     */
    public int getDuration() {
        return duration;
    }
}
