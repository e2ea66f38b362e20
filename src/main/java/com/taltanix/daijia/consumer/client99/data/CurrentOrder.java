/*
 * Describes the order currently in progress: client, booking place and time, assigned driver
 * details and position, and a numeric status. The class is annotated both for JSON mapping and as
 * a DroidParts table, and its static helpers convert single JSON objects in and whole lists out.
 * All mapped fields are nullable wrapper or reference types, so a missing JSON key leaves the
 * field null.
 */
package com.taltanix.daijia.consumer.client99.data;

import android.content.Context;

import java.util.Date;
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
public class CurrentOrder extends Entity {
    public static final long serialVersionUID = 1L;

    //订单状态
    public static final int ORDER_STATUS_NEW = 0;
    /**
     * The status codes run from 0 to 6. They are plain ints, and nothing here checks that status
     * holds one of them.
     */
    public static final int ORDER_STATUS_YIPAIDAN = 1;
    public static final int ORDER_STATUS_BUSY = 2;
    public static final int ORDER_STATUS_FINISHED = 3;
    public static final int ORDER_STATUS_REFUSED = 4;
    public static final int ORDER_STATUS_CANCELED = 5;
    public static final int ORDER_STATUS_BAODAN = 6;

    /**
     * Mapped to the JSON key "orderId", while the other keys use the field names.
     */
    @Key(name = "orderId")
    @Column(nullable = true)
    public Long orderID;

    @Key(optional = true)
    @Column(nullable = true)
    public Long clientId;

    @Key(optional = true)
    @Column(nullable = true)
    public String clientName;

    @Key(optional = true)
    @Column(nullable = true)
    public String clientPhone;

    @Key(optional = true)
    @Column(nullable = true)
    public String driverPhone;

    @Key(optional = true)
    @Column(nullable = true)
    public String orderBookAddress;

    @Key(optional = true)
    @Column(nullable = true)
    public Date orderBookTime;

    @Key(optional = true)
    @Column(nullable = true)
    public Date orderDriverArrived;

    @Key(optional = true)
    @Column(nullable = true)
    public Date orderDriverAccept;

    @Key(optional = true)
    @Column(nullable = true)
    public String orderDriverAccount;

    @Key(optional = true)
    @Column(nullable = true)
    public Long orderDriverId;

    @Key(optional = true)
    @Column(nullable = true)
    public Double orderDriverLat;

    @Key(optional = true)
    @Column(nullable = true)
    public Double orderDriverLng;

    @Key(optional = true)
    @Column(nullable = true)
    public String orderDriverName;

    @Key(optional = true)
    @Column(nullable = true)
    public Integer orderDriverTimes;

    @Key(optional = true)
    @Column(nullable = true)
    public Integer orderDriverJialing;

    @Key(optional = true)
    @Column(nullable = true)
    public Double orderDriverStar;

    @Key(optional = true)
    @Column(nullable = true)
    public String orderDriverHead;

    @Key(optional = true)
    @Column(nullable = true)
    public String orderNumber;

    @Key(optional = true)
    @Column(nullable = true)
    public Double orderBookLat;

    @Key(optional = true)
    @Column(nullable = true)
    public Double orderBookLng;

    /**
     * Expected to hold one of the ORDER_STATUS_* codes above; it is null when the JSON has no
     * status.
     */
    @Key(optional = true)
    @Column(nullable = true)
    public Integer status;//订单状态

    /**
     * Any exception from the serializer is logged and turned into a null return, so callers must
     * check for null.
     */
    public static CurrentOrder fromJson(JSONObject json, Context context) {
        JSONSerializer<CurrentOrder> serializer = new JSONSerializer<>(CurrentOrder.class, context);
        CurrentOrder currentOrder = null;
        try {
            currentOrder = serializer.deserialize(json);
        } catch (Exception e) {
            L.e(e);
        }
        return currentOrder;
    }

    /**
     * On JSONException the error is logged and null is returned; other exceptions are not caught
     * here.
     */
    public static JSONArray toJson(List<CurrentOrder> currentOrderList, Context context) {
        JSONSerializer<CurrentOrder> serializer = new JSONSerializer<>(CurrentOrder.class, context);
        JSONArray jsonArray = null;
        try {
            jsonArray = serializer.serialize(currentOrderList);
        } catch (JSONException e) {
            L.e(e);
        }
        return jsonArray;
    }
}
