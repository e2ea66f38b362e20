/*
 * Holds one page of a paged result, keeping content as a raw Gson array. getContent later converts
 * each element to a requested class.
 */
package com.taltanix.daijia.consumer.client99.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;

import java.util.LinkedList;
import java.util.List;

public class Page {

    public long totalElements;
    public long totalPages;
    public long number;
    public boolean first;
    public boolean last;
    public JsonArray content;

    /**
     * Returns an empty list, never null, when content is absent or JSON null. Each element is
     * turned back into a string and parsed again by the litesuits Json helper.
     */
    public <T> List<T> getContent(Class<T> clz) {
        List<T> data = new LinkedList<T>();
        if (content != null && !content.isJsonNull()) {
            for (JsonElement je : content) {
                data.add(Json.get().toObject(je.toString(), clz));
            }
        }
        return data;
    }
}
