/*
 * Serializable holder for a discount activity's fields, with no logic.
 */
package com.taltanix.daijia.consumer.client99.data;

import java.io.Serializable;

//活动：优惠活动
public class ActiveFavourableInfo implements Serializable {
    private static final long serialVersionUID = -2589523125459529855L;

    /**
     * Start and end times are primitive longs, so unset ones read as zero.
     */
    public long endTime;
    public long startTime;
    public String activityTitle;
    public String publisher;
    public Long activityId;
    public String activityPicture;
    public String activityContent;
    public int activityStatus;
}
