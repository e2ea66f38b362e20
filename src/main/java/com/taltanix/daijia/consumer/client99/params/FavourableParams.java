/*
 * Request parameters for a paged query by phone number; getToken is the MD5 hex of appKey followed
 * by the timestamp captured at construction.
 */
package com.taltanix.daijia.consumer.client99.params;

import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;

public class FavourableParams {
    public String phone;
    public int page;
    public String limit;
    public String timestamp = String.valueOf(System.currentTimeMillis());
    public String appKey = "YOUR_APP_KEY";

    public FavourableParams(String phone, int page, String limit) {
        this.phone = phone;
        this.page = page;
        this.limit = limit;
    }

    public String getToken() {
        // For example, appKey "k" and timestamp "123" hash the string "k123".
        return SecurityUtils.md5(appKey + timestamp);
    }
}
