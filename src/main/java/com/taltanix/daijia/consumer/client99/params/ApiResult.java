/*
 * Shape of a server reply: a numeric code, a message, and a raw JSON data payload that getData
 * converts to the requested class.
 */
package com.taltanix.daijia.consumer.client99.params;

import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;

public class ApiResult {
    public int code;
    public String message;
    public JsonElement data;

    public <T> T getData(Class<T> clz) {
        // Turns data back into text and parses it with lite-http's Json helper; a null data field
        // throws a NullPointerException here.
        return Json.get().toObject(data.toString(), clz);
    }
}
