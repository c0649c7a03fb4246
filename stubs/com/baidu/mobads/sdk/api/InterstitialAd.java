// Stand-in for the Baidu ad SDK's InterstitialAd (com.baidu.mobads.sdk.api, not served by any
// registry): loading reports ready (or a failure while BDAdConfig.setStandInFailure(true) is set);
// showing reports presented and then dismissed, as when the user closes the blank ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BDAdConfig.failLoads) {
                    listener.onAdFailed("no ad");
                    return;
                }
                listener.onAdReady();
            }
        });
    }

    public void showAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
                listener.onAdDismissed();
            }
        });
    }
}
