/*
 * Serializable holder of one order's public fields, with no logic: ids, addresses, the driver's
 * details, cost and times.
 */
package com.taltanix.daijia.consumer.client99.data;

import java.io.Serializable;

public class Order implements Serializable {
    private static final long serialVersionUID = 3931598145368598143L;

    public Long orderId;
    public String orderNumber;
    /**
     * Every field is a reference type, so each stays null until set.
     */
    public Double orderDriverLat;
    public Double orderDriverLng;
    public String orderBookAddress;
    public String orderTargetAddress;


    public Long orderDriverId;
    public String orderDriverName;
    public String orderDriverHead;
    public Integer orderDriverJialing;
    public Integer orderDriverTimes;
    public String orderDriverPhone;
    public Double orderTotalCost;
    public Double orderDriverStar;
    public Long orderDriverAccept;
    public Long orderBookTime;
    public Long orderDriverArrived;

    /**
     * Being a Boolean, this can be null besides true and false.
     */
    public Boolean orderIsRate;

}
