/*
 * Performs a POST request that by default signs its form and adds a timestamp and nonce, and can
 * also encrypt it. execute passes the stored flags and params through
 * EasyHttp.getRequestFullParams. It then posts the result as form fields to the URL, attaching a
 * file part when a file is set and exists on disk.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.http.builder.PostFormBuilder;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class EasyHttpPost extends EasyHttpRequest<EasyHttpPost> {
    protected boolean sign;
    protected boolean timestamp;
    protected boolean nonce;
    protected boolean encrypt;
    protected File file;
    protected String name;


    /**
     * Signing, timestamp and nonce start on. Encryption stays off until encrypt(true) is called.
     */
    public EasyHttpPost(Context context) {
        super(context);
        sign(true);
        timestamp(true);
        nonce(true);
    }

    public EasyHttpPost encrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    @Override
    public Response execute() throws IOException {
        // The flags are read only here, so they must be set before execute.
        ArrayMap<String, String> full = EasyHttp.getRequestFullParams(context, sign, timestamp, nonce, encrypt, params);
        // Unlike GET, the params are not added to the URL. They travel only in the form body.
        EasyHttpUrl easyHttpUrl = EasyHttp.getUrl(context, url);
        String url = easyHttpUrl.toString();
        if (debug) {
            LogUtils.debug(url + GsonHelper.toJson2(full));
        }
        // A set file that no longer exists is dropped, and the form is posted without it.
        if (file != null && file.exists()) {
            PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils.post().url(url);
            return postFormBuilder.params(full).headers(headers).addFile(
                    name, file.getName(), file).build().connTimeOut(6000L).execute();
        } else {
            PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils.post().url(url);
            return postFormBuilder.params(full).headers(headers).build().connTimeOut(6000L).execute();
        }
    }


    public EasyHttpPost sign(boolean sign) {
        this.sign = sign;
        return this;
    }

    public EasyHttpPost timestamp(boolean timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public EasyHttpPost nonce(boolean nonce) {
        this.nonce = nonce;
        return this;
    }

    public EasyHttpPost file(String name, File file) {
        this.name = name;
        this.file = file;
        return this;
    }

    /**
     * Uses "file" as the form field name.
     */
    public EasyHttpPost file(File file) {
        this.name = "file";
        this.file = file;
        return this;
    }
}
