// Stand-in for the CSJ/Pangle ad SDK entry TTAdSdk (com.bytedance.sdk.openadsdk, not served by any
// registry): init reports success on the main thread; getAdManager hands out the ad loader.
// setStandInFailure(true), called only by a test, makes every CSJ load report an error.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {

    static boolean failLoads;
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void setStandInFailure(boolean fail) {
        failLoads = fail;
    }

    /**
     * Context and config are ignored, and fail is never called.
     */
    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
