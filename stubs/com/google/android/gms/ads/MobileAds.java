// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads, play-services-ads is not
// served by any registry): initialize reports completion on the main thread.
// setStandInFailure(true), called only by a test, makes every AdMob load fail with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static boolean failLoads;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Empty status; the real one reports each adapter's state.
                    listener.onInitializationComplete(new InitializationStatus() {
                    });
                }
            }
        });
    }

    public static void setStandInFailure(boolean fail) {
        failLoads = fail;
    }

    public static boolean isStandInFailure() {
        return failLoads;
    }

    /**
     * The error every load reports while setStandInFailure(true) is set.
     */
    public static LoadAdError standInLoadError() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
