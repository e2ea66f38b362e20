/* Stand-in for the Baidu map SDK (a renderer, location device and search servers that cannot be had here); only the members the app calls. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Records what it is given in public fields; dragTo stands for the user moving the map. */
public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public MapStatus status = new MapStatus(null, 12f);
    public final List<MapStatusUpdate> statusUpdates = new ArrayList<MapStatusUpdate>();
    public final List<Object> overlays = new ArrayList<Object>();
    public MyLocationData myLocationData;
    public MyLocationConfiguration myLocationConfiguration;
    public boolean myLocationEnabled;
    public boolean buildingsEnabled;
    public OnMapStatusChangeListener mapStatusChangeListener;
    public OnMarkerClickListener markerClickListener;

    public void setMapStatus(MapStatusUpdate update) {
        statusUpdates.add(update);
        status = new MapStatus(update.target != null ? update.target : status.target,
                Float.isNaN(update.zoom) ? status.zoom : update.zoom);
    }

    /** Moves the map, then tells the map-status listener on the main looper, as when the user moves it. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
        new Handler(Looper.getMainLooper()).post(this::moved);
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The user drags the map until its centre is target. */
    public void dragTo(LatLng target) {
        status = new MapStatus(target, status.zoom);
        moved();
    }

    /**
     * Start, change and finish come at once, all with the final status; the SDK calls
     * onMapStatusChange again and again while the map moves.
     */
    private void moved() {
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeStart(status);
            mapStatusChangeListener.onMapStatusChange(status);
            mapStatusChangeListener.onMapStatusChangeFinish(status);
        }
    }
}
