/* Stand-in for the Baidu map SDK (a renderer, location device and search servers that cannot be had here); only the members the app calls. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Place;

import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper with the address of the place nearest to the option's location. */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        // The places file is read on the calling thread; the SDK searches in the background.
        List<Place> places = Place.near(option.location);
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(places.isEmpty() ? null : places.get(0));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    /** Releases the search: answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }
}
