/*
 * Shared base of the GET, POST-form and other-method builders: each subclass's build() adds its
 * method and body to the Request.Builder from newRequestBuilder. The self type T lets url and
 * headers chain and still return the subclass.
 */
package com.dalviria.easyandroid.http.builder;

import com.dalviria.easyandroid.http.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Common part of the request builders: the URL and the headers.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    /**
     * Insertion order is kept, and a repeated name replaces the earlier value.
     */
    protected Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /**
     * Adds the given headers; a null map adds none.
     */
    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return (T) this;
    }

    protected Request.Builder newRequestBuilder() {
        // An unset or malformed url makes OkHttp throw here.
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // header() replaces any earlier value of that name, and a null value is sent as empty.
            builder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder;
    }

    public abstract RequestCall build();
}
