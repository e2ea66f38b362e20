/* Stand-in for the Baidu map SDK (a renderer, location device and search servers that cannot be had here); only the members the app calls. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/** Adds the line and its start and end markers to the map's overlays. */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private DrivingRouteLine line;

    public DrivingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(DrivingRouteLine line) {
        this.line = line;
    }

    public void addToMap() {
        if (line != null) {
            map.overlays.add(line);
            map.overlays.add(new Marker(line.start, getStartMarker()));
            map.overlays.add(new Marker(line.end, getTerminalMarker()));
        }
    }

    /** Centres the map between start and end. */
    public void zoomToSpan() {
        if (line != null) {
            // The zoom is kept; the SDK's overlay also zooms so the whole route fits.
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((line.start.latitude + line.end.latitude) / 2,
                    (line.start.longitude + line.end.longitude) / 2)));
        }
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
