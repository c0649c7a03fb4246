package com.dalviria.easyandroid.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalviria.easyandroid.http.builder.GetBuilder;
import com.dalviria.easyandroid.http.builder.OtherRequestBuilder;
import com.dalviria.easyandroid.http.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The small okhttputils-style layer under EasyHttpGet/Post/Put and the downloads: one shared
 * OkHttpClient, request builders, and a main-thread executor for progress callbacks. Requests
 * carry the basic cookies of EasyHttpCookie (scoped to the server host) and the WebView cookies
 * of the requested URL; cookies set by a response go back into the WebView CookieManager.
 */
public class OkHttpUtils {
    /**
     * This is 10 seconds each for connect, read and write.
     */
    public static final long DEFAULT_MILLISECONDS = 10_000L;

    /**
     * The field is volatile so the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile OkHttpUtils instance;

    private final OkHttpClient okHttpClient;
    private final Executor delivery;
    /**
     * The field is volatile because the cookie jar reads it on OkHttp's threads while setContext
     * writes it from others.
     */
    private volatile Context context;

    private OkHttpUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // It is read once into a local so a concurrent setContext cannot change it
                        // between the check and the use.
                        Context ctx = context;
                        if (ctx != null) {
                            EasyHttpCookie.setCookieList(ctx, url.toString(), cookies);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // A new mutable list is made each time, and an empty one sends no cookies.
                        List<Cookie> list = new ArrayList<>();
                        Context ctx = context;
                        if (ctx == null) {
                            return list;
                        }
                        try {
                            // The basic cookies are scoped to the server host, so other hosts do
                            // not get them.
                            for (Cookie cookie : EasyHttpCookie.getBasicCookieList(ctx)) {
                                // matches checks the domain, path and secure flag against the
                                // request URL.
                                if (cookie.matches(url)) {
                                    list.add(cookie);
                                }
                            }
                        } catch (Exception e) {
                            // An unusable server URL gives no basic cookies
                        }
                        // A separate try means a failure reading WebView cookies does not drop the
                        // basic cookies already added.
                        try {
                            list.addAll(EasyHttpCookie.getCookieList(url.toString()));
                        } catch (Exception e) {
                            // A WebView cookie that is not a valid cookie is left out
                        }
                        return list;
                    }
                })
                .build();
        // Progress callbacks posted to this main-looper Handler run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        delivery = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The context whose cookies the requests carry (the application context is kept).
     */
    public void setContext(Context context) {
        // A null context keeps the one set before. The application context keeps an Activity from
        // being held by the singleton.
        if (context != null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Runs the given Runnables on the main thread.
     */
    public Executor getDelivery() {
        return delivery;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * PUT goes through the generic builder with an explicit method name.
     */
    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder("PUT");
    }
}
