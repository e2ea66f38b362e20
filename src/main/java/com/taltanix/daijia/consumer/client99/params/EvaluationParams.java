/*
 * Request parameters for a paged query keyed by a numeric id, signed with a token built from
 * appKey and a timestamp taken at construction.
 */
package com.taltanix.daijia.consumer.client99.params;

import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;

public class EvaluationParams {
    public Long id;
    public int page;
    public String limit;
    /**
     * The timestamp is fixed when the object is made, so a reused object sends its old timestamp
     * and the same token.
     */
    public String timestamp = String.valueOf(System.currentTimeMillis());
    public String appKey = "YOUR_APP_KEY";

    public EvaluationParams(Long id, int page, String limit) {
        this.id = id;
        this.page = page;
        this.limit = limit;
    }

    public String getToken() {
        return SecurityUtils.md5(appKey + timestamp);
    }
}
