/*
 * Serializable holder for one notice's fields, with no logic.
 */
package com.taltanix.daijia.consumer.client99.data;

import java.io.Serializable;

//活动：公告
public class ActiveNoticeInfo implements Serializable {
    private static final long serialVersionUID = 9046557173866348780L;

    public String publisher;
    public String content;
    /**
     * Only id is boxed and may be null; created and updated default to zero.
     */
    public Long id;
    public long created;
    public long updated;
}
