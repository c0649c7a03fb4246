/*
 * Uploads local files with two requests per file: a POST asks the server for an upload target,
 * then a PUT sends the raw file bytes to the returned uploadUrl. uploadFile does this for one
 * path. uploadFiles runs the same two stages over a list, one path at a time and in order, and
 * collects the results into a Single list. A file yields its fileUrl only when the auth reply has
 * code 0 and the PUT answers with an empty body; otherwise it yields an empty string.
 */
package cn.drabevex.android.oss;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.http.EasyHttpPut;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OssUploader {
    /**
     * Builds the auth POST from the common params plus dir and the bare file name, e.g.
     * "/sdcard/pics/a.jpg" gives fileName "a.jpg", so the full local path is not sent.
     */
    private static EasyHttpPost buildAuthRequest(Context context, String dir, String filePath) {
        ArrayMap<String, String> dataParams = ActionParamParser.createParams(context);
        dataParams.put("dir", dir);
        dataParams.put("fileName", new File(filePath).getName());
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/oss/authUploadUrlV2")).params(dataParams);
    }

    private static EasyHttpPut buildPutRequest(Context context, final String uploadUrl, final String filePath) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath));
        return EasyHttp.put(context).url(uploadUrl).requestBody(requestBody);
    }

    public static Observable<String> uploadFile(Context context, final String dir, final String filePath) {
        // No scheduler is set, so both requests run on whichever thread subscribes; an exception
        // from either request ends the stream with an error instead of yielding "".
        return Observable.just(filePath).map(new Function<String, ValueResult<OssUploadUrl>>() {
            @Override
            public ValueResult<OssUploadUrl> apply(String s) throws Throwable {
                ValueResult<OssUploadUrl> result = buildAuthRequest(context, dir, s).executeToEasyObject(OssUploadUrl.class);
                return result;
            }
        }).map(new Function<ValueResult<OssUploadUrl>, String>() {
            @Override
            public String apply(ValueResult<OssUploadUrl> result) throws Throwable {
                if (result != null && result.code == 0) {
                    String body = buildPutRequest(context, result.value.getUploadUrl(), filePath).executeToString();
                    if (TextUtils.isEmpty(body)) {
                        return result.value.getFileUrl();
                    }
                }
                return "";
            }
        });
    }

    @NonNull
    public static Single<List<String>> uploadFiles(Context context, final String dir, List<String> filePaths) {
        // Paths are handled one after another and each yields one string, so the list keeps input
        // order with "" for a failed file; an empty input list gives an empty list.
        return Observable.fromIterable(filePaths).map(new Function<String, ValueResult<OssUploadUrl>>() {
            @Override
            public ValueResult<OssUploadUrl> apply(String filePath) throws Throwable {
                ValueResult<OssUploadUrl> result = buildAuthRequest(context, dir, filePath).executeToEasyObject(OssUploadUrl.class);
                // The path is stashed in data because the second stage receives only the auth
                // result and needs it to know which file to PUT.
                result.data = filePath;
                return result;
            }
        }).map(new Function<ValueResult<OssUploadUrl>, String>() {
            @Override
            public String apply(ValueResult<OssUploadUrl> result) throws Throwable {
                if (result != null && result.code == 0) {
                    String body = buildPutRequest(context, result.value.getUploadUrl(), result.data.toString()).executeToString();
                    if (TextUtils.isEmpty(body)) {
                        return result.value.getFileUrl();
                    }
                }
                return "";
            }
        }).toList();
    }
}
