/* Stand-in for the Baidu map SDK (a renderer, location device and search servers that cannot be had here); only the members the app calls. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    /** Hands the listeners, on the main looper, one fix at the system properties baidu.lat/baidu.lng, or a failed fix without them. */
    public void start() {
        started = true;
        String lat = System.getProperty("baidu.lat"), lng = System.getProperty("baidu.lng");
        final BDLocation fix = lat == null || lng == null ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 167)
                : new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng), 161);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
