/* Stand-in for the Baidu map SDK (a renderer, location device and search servers that cannot be had here); only the members the app calls. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** A route straight from start to end. */
public class DrivingRouteLine {
    public final LatLng start;
    public final LatLng end;

    DrivingRouteLine(LatLng start, LatLng end) {
        this.start = start;
        this.end = end;
    }
}
