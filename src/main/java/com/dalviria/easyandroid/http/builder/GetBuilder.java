package com.dalviria.easyandroid.http.builder;

import com.dalviria.easyandroid.http.request.RequestCall;

/**
 * GET request; the params are already in the URL.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        // No params are added here, so they must already be in the URL.
        return new RequestCall(newRequestBuilder().get().build());
    }
}
