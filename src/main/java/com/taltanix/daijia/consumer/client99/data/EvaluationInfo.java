/*
 * Plain holder for one order evaluation. created and updated are primitive longs that default to 0
 * when unset.
 */
package com.taltanix.daijia.consumer.client99.data;

//评价类
public class EvaluationInfo {
    public Long id;
    public Long orderId;
    public String orderNumber;
    public Long memberId;
    public Long driverId;
    public String memberName;
    public String memberPhone;
    public String title;
    public String content;
    public String driverName;
    public Double starLevel;
    public long created;
    public long updated;
}
