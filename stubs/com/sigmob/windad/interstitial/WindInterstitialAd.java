// Stand-in for the Sigmob ad SDK's WindInterstitialAd (com.sigmob.windad, not served by any
// registry): loading reports success (or an error while WindAds.setStandInFailure(true) is set)
// and makes it ready; showing plays through at once: play start, play end, closed.
package com.sigmob.windad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

import java.util.HashMap;

public class WindInterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private WindInterstitialAdListener listener;
    private boolean ready;

    public WindInterstitialAd(Activity activity, WindInterstitialAdRequest request) {
        this.placementId = request.placementId;
    }

    public void setWindInterstitialAdListener(WindInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (WindAds.isStandInFailure()) {
                    listener.onInterstitialAdLoadError(WindAdError.ERROR_AD_LOAD_FAIL_NO_AD, placementId);
                    return;
                }
                ready = true;
                listener.onInterstitialAdLoadSuccess(placementId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdPlayStart(placementId);
                listener.onInterstitialAdPlayEnd(placementId);
                listener.onInterstitialAdClosed(placementId);
            }
        });
    }
}
