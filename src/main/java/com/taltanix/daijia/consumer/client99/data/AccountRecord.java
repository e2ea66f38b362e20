/*
 * Serializable holder of one account record's public fields, with no behavior; callers fill and
 * read them directly.
 */
package com.taltanix.daijia.consumer.client99.data;

import java.io.Serializable;

public class AccountRecord implements Serializable {
    private static final long serialVersionUID = 3443253535366L;

    public String recirdOrderNo;
    public Long recordCreated;
    public String recordMemo;
    /**
     * Balance is kept as text, unlike the numeric recordMoney.
     */
    public String recordBalance;
    public String recordPayType;
    public double recordMoney;
    public int recordType;
    public String recordFollowNo;
    public Long recordId;

}
