/* Stand-in for the Baidu map SDK (a renderer, location device and search servers that cannot be had here); only the members the app calls. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper with one line from start to end, or not found when an end has no position. */
    public void drivingSearch(DrivingRoutePlanOption option) {
        LatLng from = known(option.from), to = known(option.to);
        final DrivingRouteResult result = new DrivingRouteResult(from == null || to == null ? null : new DrivingRouteLine(from, to));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
    }

    /** Releases the search: answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }

    private static LatLng known(PlanNode node) {
        return node == null || node.location == null || Double.isNaN(node.location.latitude + node.location.longitude) ? null : node.location;
    }
}
