/* Stand-in for the Baidu map SDK (a renderer, location device and search servers that cannot be had here); only the members the app calls. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
