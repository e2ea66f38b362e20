/*
 * Serializable holder for one coupon: money as text, start and end times, title, status and code,
 * with no logic.
 */
package com.taltanix.daijia.consumer.client99.data;

import java.io.Serializable;

public class MyCoupon implements Serializable {
    private static final long serialVersionUID = 2002380327851699067L;

    public String couponMoney;//金额
    public long startTime;//开始时间
    public long endTime;//结束时间
    public String couponTitle;
    public int couponStatus;
    public String couponCode;
}
