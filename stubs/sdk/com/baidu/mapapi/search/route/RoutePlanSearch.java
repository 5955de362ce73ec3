/* Stand-in for the Baidu map SDK (not served as a jar): route search without Baidu's service. A route is
 * the great-circle line between its ends, its duration that distance at a fixed speed per mode
 * (driving 30 km/h, walking 5 km/h); the result arrives on the main thread. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

    private static final double DRIVING_METRES_PER_SECOND = 30000 / 3600.0;
    private static final double WALKING_METRES_PER_SECOND = 5000 / 3600.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        int distance = distance(option.from, option.to);
        if (distance >= 0) {
            // A straight line of 10 km gives round(10000 / 8.33) = 1200 s here, whereas the real
            // search asks Baidu's service for road routes.
            lines.add(new DrivingRouteLine(distance, (int) Math.round(distance / DRIVING_METRES_PER_SECOND)));
        }
        final DrivingRouteResult result = new DrivingRouteResult(lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
        int distance = distance(option.from, option.to);
        if (distance >= 0) {
            // Walking 1 km gives round(1000 / 1.389) = 720 s.
            lines.add(new WalkingRouteLine(distance, (int) Math.round(distance / WALKING_METRES_PER_SECOND)));
        }
        final WalkingRouteResult result = new WalkingRouteResult(lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    private static int distance(PlanNode from, PlanNode to) {
        if (from == null || to == null || from.location == null || to.location == null) {
            return -1;
        }
        return (int) Math.round(DistanceUtil.getDistance(from.location, to.location));
    }
}
