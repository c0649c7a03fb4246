// Stand-in for the Sigmob ad SDK's WindRewardedVideoAd (com.sigmob.windad, not served by any
// registry): loading reports success (or an error while WindAds.setStandInFailure(true) is set)
// and makes it ready; showing plays through at once: play start, play end, closed as complete.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

import java.util.HashMap;

public class WindRewardedVideoAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private WindRewardedVideoAdListener listener;
    private boolean ready;

    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        this.placementId = request.placementId;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (WindAds.isStandInFailure()) {
                    listener.onVideoAdLoadError(WindAdError.ERROR_AD_LOAD_FAIL_NO_AD, placementId);
                    return;
                }
                ready = true;
                listener.onVideoAdLoadSuccess(placementId);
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
                listener.onVideoAdPlayStart(placementId);
                listener.onVideoAdPlayEnd(placementId);
                listener.onVideoAdClosed(new WindRewardInfo(true), placementId);
            }
        });
    }
}
