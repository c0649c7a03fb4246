/*
 * Performs a PUT request. Its query params go in the URL and its body is the RequestBody set
 * through requestBody. The params are neither signed nor placed in the body. Headers and a 6000 ms
 * connect timeout are applied in the same way as for GET.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;

import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.http.builder.OtherRequestBuilder;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

public class EasyHttpPut  extends EasyHttpRequest<EasyHttpPut> {
    protected RequestBody requestBody;

    public EasyHttpPut(Context context) {
        super(context);
    }

    @Override
    public Response execute() throws IOException {
        EasyHttpUrl easyHttpUrl = EasyHttp.getUrl(context, url).params(params);
        String url = easyHttpUrl.toString();
        if (debug) {
            LogUtils.debug(url);
        }
        OtherRequestBuilder otherRequestBuilder = (OtherRequestBuilder) OkHttpUtils.put().url(url);
        // requestBody stays null unless requestBody() was called before execute.
        return otherRequestBuilder.headers(headers).requestBody(requestBody).build().connTimeOut(6000L).execute();
    }



    public EasyHttpPut requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }
}
