/*
 * Works out how far, and how long, it takes to travel from a given point to a company, using Baidu
 * route planning, and stores the result in the Company. run() starts a driving search. The
 * listener then either stores the driving result or, for routes under 2 km, starts a walking
 * search whose result is stored instead. Each chain ends by calling OnDataLoaded once, and every
 * result path calls it without a null check, so setOnDataLoaded must be called before run().
 */
package io.cyrerex.adapter;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import io.cyrerex.model.Company;
import io.cyrerex.model.Loc;

import java.text.DecimalFormat;
import java.util.List;

public class CalTimeRunnable implements Runnable {

	PlanNode myNode;
	Company company;
	RoutePlanSearch mSearch;
	OnDataLoaded onDataLoaded;
	/**
	 * Distance in metres of the first walking route, copied into the company as it is.
	 */
	private double walkDistance;

	public CalTimeRunnable(Company company, LatLng latLng) {
		this.company = company;
		myNode = PlanNode.withLocation(latLng);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
				List<WalkingRouteLine> walkingRouteLines = walkingRouteResult.getRouteLines();
				if (walkingRouteLines != null && !walkingRouteLines.isEmpty()) {
					WalkingRouteLine walkingRouteLine = walkingRouteLines.get(0);
					walkDistance = walkingRouteLine.getDistance();
					// Way 1 marks a walking route, and way 0 marks a driving route.
					company.setWay(1);
					company.setDistance(walkDistance);
					company.setDuration(formatDuring(walkingRouteLine.getDuration()));
				}
				// The callback fires even when no walking route came back; in that case the
				// company keeps whatever values it had before.
				onDataLoaded.onDataLoaded();
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
				List<DrivingRouteLine> drivingRouteLines = drivingRouteResult.getRouteLines();
				if (drivingRouteLines != null && !drivingRouteLines.isEmpty()) {
					DrivingRouteLine drivingRouteLine = drivingRouteLines.get(0);

					DecimalFormat df = new DecimalFormat("######0.0");

					// The distance is converted from metres to kilometres; for example 1500 m
					// gives 1.5, which is under 2, so a walking search follows. 3456 m gives
					// 3.456, which is stored as 3.5 by driving.
					double distance = Double.valueOf(drivingRouteLine.getDistance()) / 1000;
					// short distances are recalculated as a walking route
					if (distance < 2) {
						// No callback here; the walking result handler calls it once the second
						// search finishes.
						mSearch.walkingSearch(new WalkingRoutePlanOption().from(myNode).to(getNode(company)));
					} else {
						company.setWay(0);
						company.setDistance(Double.valueOf(df.format(distance)));
						company.setDuration(formatDuring(drivingRouteLine.getDuration()));
						onDataLoaded.onDataLoaded();
					}
				} else {
					// No driving route stores distance 0.
					company.setDistance(0.0);
					onDataLoaded.onDataLoaded();
				}
			}
		});
	}

	/**
	 * Turns seconds into hours and leftover minutes. For example, 3900 gives m=65 and h=1; m then
	 * becomes 5, giving "1 hours 5 mins " with a trailing space. 1500 gives "25 mins".
	 */
	public static String formatDuring(int seconds) {
		int m = seconds / 60;
		int h = seconds / 3600;
		if (m >= 60) {
			m %= 60;
		}
		return h == 0 ? (m + " mins") : (h + " hours " + m + " mins ");
	}

	@Override
	public void run() {
		mSearch.drivingSearch(new DrivingRoutePlanOption().from(myNode).to(getNode(company)));
	}

	/**
	 * Builds the search destination from the company's stored latitude and longitude.
	 */
	private PlanNode getNode(Company company) {
		Loc loc = company.getLoc();
		LatLng latLng = new LatLng(loc.getLat(), loc.getLon());
		return PlanNode.withLocation(latLng);
	}

	public void setOnDataLoaded(OnDataLoaded onDataLoaded) {
		this.onDataLoaded = onDataLoaded;
	}

	public interface OnDataLoaded {
		void onDataLoaded();
	}
}
