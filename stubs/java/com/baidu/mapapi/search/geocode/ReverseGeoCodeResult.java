/* Stand-in for the Baidu map SDK (a renderer, location device and search servers that cannot be had here); only the members the app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Place;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
        public String street;
        public String streetNumber;
    }

    private final AddressComponent addressDetail = new AddressComponent();

    ReverseGeoCodeResult(Place place) {
        if (place == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        } else {
            addressDetail.city = place.city;
            addressDetail.street = place.street;
            addressDetail.streetNumber = place.streetNumber;
        }
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
