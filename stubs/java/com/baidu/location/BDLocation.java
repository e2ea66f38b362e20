/* Stand-in for the Baidu map SDK (a renderer, location device and search servers that cannot be had here); only the members the app calls. */
package com.baidu.location;

/** A fix: type 161 with the position, or a failed one (167) at 4.9E-324 as the SDK gives. */
public class BDLocation {
    private final double latitude, longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Fixed at 0 here; the SDK gives the fix's accuracy radius in metres.
     */
    public float getRadius() {
        return 0;
    }

    public float getDirection() {
        return 0;
    }

    public int getLocType() {
        return locType;
    }
}
