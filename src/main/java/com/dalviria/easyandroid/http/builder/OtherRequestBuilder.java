/*
 * Builds a request whose method name is given at construction, as OkHttpUtils.put() does for PUT,
 * and sends the body set by requestBody.
 */
package com.dalviria.easyandroid.http.builder;

import com.dalviria.easyandroid.http.request.RequestCall;

import okhttp3.RequestBody;

/**
 * Request of another method (PUT) with a given body; no body sends an empty one.
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        // OkHttp rejects PUT without a body, so a missing body becomes zero bytes with no content
        // type.
        RequestBody body = requestBody != null ? requestBody : RequestBody.create(new byte[0], null);
        return new RequestCall(newRequestBuilder().method(method, body).build());
    }
}
