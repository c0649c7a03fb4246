/*
 * Performs a GET request. It merges params into the URL through EasyHttpUrl, logs the URL when
 * debug is on, and runs the request through OkHttpUtils with the stored headers and a 6000 ms
 * connect timeout.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;

import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.http.builder.GetBuilder;

import java.io.IOException;

import okhttp3.Response;

public class EasyHttpGet extends EasyHttpRequest<EasyHttpGet> {
    public EasyHttpGet(Context context) {
        super(context);
    }

    @Override
    public Response execute() throws IOException {
        // Params go only into the query string. No signature, timestamp or nonce is added for GET.
        EasyHttpUrl easyHttpUrl = EasyHttp.getUrl(context, url).params(params);
        String url = easyHttpUrl.toString();
        if (debug) {
            LogUtils.debug(url);
        }
        GetBuilder getBuilder = (GetBuilder) OkHttpUtils.get().url(url);
        return getBuilder.headers(headers).build().connTimeOut(6000L).execute();
    }
}
