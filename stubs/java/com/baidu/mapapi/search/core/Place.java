/*
 * Part of the Baidu map SDK stand-in: a place of the list the search stand-ins answer from, the JSON
 * file named by the system property baidu.places (default stubs/baidu-places.json, from the working dir).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Place {
    public String name, city, street, streetNumber;
    public double lat, lng;

    public LatLng location() {
        return new LatLng(lat, lng);
    }

    public PoiInfo toPoiInfo() {
        PoiInfo info = new PoiInfo();
        info.name = name;
        info.address = street + streetNumber;
        info.city = city;
        info.location = location();
        return info;
    }

    /** All places, nearest to from first. */
    public static List<Place> near(LatLng from) {
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("baidu.places", "stubs/baidu-places.json")),
                StandardCharsets.UTF_8)) {
            List<Place> places = new ArrayList<Place>(Arrays.asList(new Gson().fromJson(in, Place[].class)));
            places.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(from, p.location())));
            return places;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
