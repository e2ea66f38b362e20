/*
 * Stand-in for lite-http 1.x (com.litesuits), which no registry serves. Only the members
 * the app calls, written from its callers.
 */
package com.litesuits.http.data;

import com.google.gson.Gson;

public class Json {
    private static final Json instance = new Json();
    private final Gson gson = new Gson();

    public static Json get() {
        return instance;
    }

    public <T> T toObject(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }
}
