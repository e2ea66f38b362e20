/*
 * Stand-in for lite-http 1.x (com.litesuits), which no registry serves. Only the members
 * the app calls, written from its callers.
 */
package com.litesuits.http.request;

import com.litesuits.http.request.content.MultipartBody;
import com.litesuits.http.request.param.HttpMethod;

public class Request {
    private final String url;
    private HttpMethod method = HttpMethod.Get;
    private MultipartBody httpBody;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Request setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public MultipartBody getHttpBody() {
        return httpBody;
    }

    public Request setHttpBody(MultipartBody httpBody) {
        this.httpBody = httpBody;
        return this;
    }
}
