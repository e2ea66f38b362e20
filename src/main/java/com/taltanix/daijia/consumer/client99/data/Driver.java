/*
 * Serializable holder of one driver's public fields, with no logic; id and coordinates are boxed
 * and may be null.
 */
package com.taltanix.daijia.consumer.client99.data;

import java.io.Serializable;

public class Driver implements Serializable {
    private static final long serialVersionUID = 3802049567248720050L;

    public Long driverId;
    public Double driverLat;
    public Double driverLng;
    public String driverHead;
    /**
     * driverDistance is text, while driverMeter is a double.
     */
    public String driverDistance;
    public double driverMeter;
    public String driverName;
    public String driverUserName;
    public double driverStar;
    public int driverTimes;
    public int driverJialing;
    public int driverStatus;
}
