package com.dalviria.easyandroid.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.response.ValueResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base of EasyHttpGet/Post/Put: url, params, headers and the ways to run the request.
 * <p>
 * The server answers {"code":0,"message":"","data":...,"extra":{...}}; code 0 is success. For a
 * list "data" is the array of items, for an object it is the value; "extra" (optional) becomes the
 * result's data. executeTo* block (call them off the main thread) and never throw for a failed
 * request: the Easy forms answer code -1 with the reason, executeToJson answers null. The observeTo*
 * forms run on the io scheduler and deliver on the main thread; observeToJson signals an error when
 * there is no JSON answer.
 * <p>
 * cacheTime(seconds): a body read within that age is served from the cache (CacheDir) instead of
 * asking again; a new body is cached unless it is an answer with a non-zero code.
 */
public abstract class EasyHttpRequest<T extends EasyHttpRequest<T>> {
    /**
     * This is the code for every local failure, whether network or parse. The server answers 0 for
     * success.
     */
    private static final int CODE_FAILED = -1;

    protected Context context;
    protected String url;
    protected ArrayMap<String, String> params = new ArrayMap<>();
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected boolean debug;
    protected int cacheTime;

    public EasyHttpRequest(Context context) {
        this.context = context;
        // This gives the shared client a context for cookies. Debuggable builds log every answer
        // body.
        OkHttpUtils.getInstance().setContext(context);
        ApplicationInfo info = context != null ? context.getApplicationInfo() : null;
        debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(ArrayMap<String, String> params) {
        // A null map is replaced so getCacheKey can iterate without a null check. The caller's map
        // is kept, not copied, so later changes to it change the request.
        this.params = params != null ? params : new ArrayMap<String, String>();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T header(String name, String value) {
        // The same name again replaces the earlier value, and insertion order is kept.
        headers.put(name, value);
        return (T) this;
    }

    /**
     * @param cacheTime seconds an answer is served from the cache; 0 asks the server every time
     */
    @SuppressWarnings("unchecked")
    public T cacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
        return (T) this;
    }

    public abstract Response execute() throws IOException;

    /**
     * The cache key: the request type, the URL and the caller's params (not the per-call
     * timestamp, nonce and sign).
     */
    private String getCacheKey() {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(' ').append(url);
        for (String key : keys) {
            sb.append('&').append(key).append('=').append(params.get(key));
        }
        return sb.toString();
    }

    /**
     * The body of a successful (2xx) answer. A failed request or another status throws
     * IOException.
     */
    public String executeToString() throws IOException {
        String cacheKey = null;
        // Without a context there is no cache directory, so caching is skipped.
        if (cacheTime > 0 && context != null) {
            cacheKey = getCacheKey();
            String cached = CacheDir.readCacheWithin(context, cacheKey, cacheTime);
            // An empty cached body counts as a miss.
            if (!TextUtils.isEmpty(cached)) {
                return cached;
            }
        }
        Response response = execute();
        try {
            ResponseBody responseBody = response.body();
            // string() consumes the body, which can be read only once.
            String body = responseBody != null ? responseBody.string() : "";
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            if (debug) {
                LogUtils.debug(body);
            }
            // Empty bodies and answers with a non-zero code are not cached, so the server is asked
            // again next time.
            if (cacheKey != null && !TextUtils.isEmpty(body) && isCacheable(body)) {
                CacheDir.writeCache(context, cacheKey, body);
            }
            return body;
        } finally {
            // Closing in finally frees the connection also when the status check throws.
            response.close();
        }
    }

    private static boolean isCacheable(String body) {
        try {
            JsonObject json = GsonHelper.fromJson2(body, JsonObject.class);
            // Bodies that are not JSON objects, or that have no code, are cached as they are.
            return json == null || !json.has("code") || GsonHelper.getInt(json, "code", CODE_FAILED) == 0;
        } catch (Exception e) {
            // A body that fails to parse counts as cacheable.
            return true;
        }
    }

    /**
     * The answer as a JSON object, or null when the request failed or the body is no JSON object.
     */
    public JsonObject executeToJson() {
        try {
            return GsonHelper.fromJson2(executeToString(), JsonObject.class);
        } catch (Exception e) {
            // The "" + turns a null message into the text "null".
            LogUtils.error(e, "" + e.getMessage());
            return null;
        }
    }

    /**
     * The answer as JSON, or for a failed request {"code":-1,"message":reason}.
     */
    private JsonObject executeToResultJson() {
        try {
            JsonObject json = GsonHelper.fromJson2(executeToString(), JsonObject.class);
            if (json != null) {
                return json;
            }
            // A body that gives no JSON object is reported as a failure with code -1.
            return failure("no JSON answer");
        } catch (Exception e) {
            LogUtils.error(e, "" + e.getMessage());
            return failure(e.getMessage());
        }
    }

    private static JsonObject failure(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", CODE_FAILED);
        json.addProperty("message", message == null ? "" : message);
        return json;
    }

    private static JsonElement getExtra(JsonObject json) {
        return json.has("extra") && !json.get("extra").isJsonNull() ? json.get("extra") : null;
    }

    public BaseResult executeToEasyBase() {
        JsonObject json = executeToResultJson();
        // A missing code is read as -1, so an answer without a code is a failure.
        return new BaseResult(GsonHelper.getInt(json, "code", CODE_FAILED), GsonHelper.getString(json, "message", ""));
    }

    public <E> ListResult<E> executeToEasyList(Class<E> clazz) {
        JsonObject json = executeToResultJson();
        int code = GsonHelper.getInt(json, "code", CODE_FAILED);
        String message = GsonHelper.getString(json, "message", "");
        try {
            // A "data" that is not an array gives null items, not an error. An element that cannot
            // be decoded fails the whole result with -1.
            List<E> items = GsonHelper.hasJsonArray(json, "data") ? GsonHelper.listFromJsonElement(json.get("data"), clazz) : null;
            return new ListResult<>(code, message, items, getExtra(json));
        } catch (Exception e) {
            LogUtils.error(e, "" + e.getMessage());
            return new ListResult<>(CODE_FAILED, "" + e.getMessage(), null, null);
        }
    }

    public <E> ValueResult<E> executeToEasyObject(Class<E> clazz) {
        JsonObject json = executeToResultJson();
        int code = GsonHelper.getInt(json, "code", CODE_FAILED);
        String message = GsonHelper.getString(json, "message", "");
        try {
            // A decoding failure turns the result into code -1 with the exception's message, and
            // the server's code is dropped.
            E value = json.has("data") && !json.get("data").isJsonNull() ? GsonHelper.fromJsonElement(json.get("data"), clazz) : null;
            return new ValueResult<>(code, message, value, getExtra(json));
        } catch (Exception e) {
            LogUtils.error(e, "" + e.getMessage());
            return new ValueResult<>(CODE_FAILED, "" + e.getMessage(), null, null);
        }
    }

    public Observable<JsonObject> observeToJson() {
        return Observable.fromCallable(() -> {
                    JsonObject json = executeToJson();
                    if (json == null) {
                        // The null of executeToJson is turned into onError, since RxJava does not
                        // allow null items.
                        throw new IOException("request failed: " + url);
                    }
                    return json;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResult> observeToEasyBase() {
        // Failures arrive as a result with code -1 rather than as onError.
        return Observable.fromCallable(this::executeToEasyBase)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public <E> Observable<ListResult<E>> observeToEasyList(Class<E> clazz) {
        return Observable.fromCallable(() -> executeToEasyList(clazz))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public <E> Observable<ValueResult<E>> observeToEasyObject(Class<E> clazz) {
        return Observable.fromCallable(() -> executeToEasyObject(clazz))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
