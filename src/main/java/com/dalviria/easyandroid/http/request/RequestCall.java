/*
 * Wraps one built Request and runs it synchronously on the shared client from OkHttpUtils,
 * optionally overriding its timeouts for this call only. The setters chain before execute, which
 * blocks the calling thread and returns the Response for the caller to close.
 */
package com.dalviria.easyandroid.http.request;

import com.dalviria.easyandroid.http.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request with its own timeouts (milliseconds; 0 keeps the shared client's).
 */
public class RequestCall {
    private final Request request;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public Response execute() throws IOException {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // A derived client is built only when a timeout is positive; newBuilder shares the
        // connection pool and dispatcher and leaves the shared client's settings untouched.
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connTimeOut > 0) {
                // For example, readTimeOut(30000) alone gives a 30-second read while connect and
                // write stay at the shared 10 seconds.
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        // A network failure throws IOException, but a non-2xx status comes back as a normal
        // Response.
        return client.newCall(request).execute();
    }
}
