/*
 * Holds one phone entry, a company id, city, number and main flag, for both JSON and a DroidParts
 * table. The static helpers convert between this type and JSON, building a new serializer on each
 * call.
 */
package com.taltanix.daijia.consumer.client99.data;

import android.content.Context;

import java.util.List;

import org.droidparts.annotation.json.Key;
import org.droidparts.annotation.sql.Column;
import org.droidparts.annotation.sql.Table;
import org.droidparts.model.Entity;
import org.droidparts.persist.json.JSONSerializer;
import org.droidparts.util.L;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table
public class AppTelsInfo extends Entity {

    private static final long serialVersionUID = -5056438119771685724L;

    /**
     * Read from and written to the JSON key "companyId", not the field name.
     */
    @Key(name = "companyId")
    @Column(nullable = true)
    public Long companyID;

    @Key(optional = true)
    @Column(nullable = true)
    public String city;

    @Key(optional = true)
    @Column(nullable = true)
    public String tel;

    @Key(optional = true)
    @Column(nullable = true)
    public boolean isMain;

    /**
     * Any exception during deserialization is logged and swallowed, so callers get null instead of
     * an exception.
     */
    public static AppTelsInfo fromJson(JSONObject json, Context context) {
        JSONSerializer<AppTelsInfo> serializer = new JSONSerializer<>(AppTelsInfo.class, context);
        AppTelsInfo appTelsInfo = null;
        try {
            appTelsInfo = serializer.deserialize(json);
        } catch (Exception e) {
            L.e(e);
        }
        return appTelsInfo;
    }

    /**
     * Only JSONException is caught; on that failure it is logged and null is returned instead of
     * an array.
     */
    public static JSONArray toJson(List<AppTelsInfo> appTelsInfos, Context context) {
        JSONSerializer<AppTelsInfo> serializer = new JSONSerializer<>(AppTelsInfo.class, context);
        JSONArray jsonArray = null;
        try {
            jsonArray = serializer.serialize(appTelsInfos);
        } catch (JSONException e) {
            L.e(e);
        }
        return jsonArray;
    }
}
