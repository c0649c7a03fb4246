// Stand-in for the GDT (Tencent) ad SDK's UnifiedInterstitialAD (com.qq.e, not served by any
// registry): loading reports received (or no ad while GDTAdSdk.setStandInFailure(true) is set);
// showing reports opened, exposed and then closed, as when the user closes the blank ad.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnifiedInterstitialADListener listener;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored here; the real SDK applies it to how video ads play.
     */
    public void setVideoOption(VideoOption videoOption) {
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    private void load(final boolean fullScreen) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (GDTAdSdk.isStandInFailure()) {
                    listener.onNoAD(new AdError(5004, "no ad"));
                    return;
                }
                listener.onADReceive();
                listener.onRenderSuccess();
                if (fullScreen) {
                    // This fires at once, with no video downloaded; the real SDK calls it only
                    // after the ad's video is cached.
                    listener.onVideoCached();
                }
            }
        });
    }

    public void show() {
        showBlank();
    }

    public void showFullScreenAD(Activity activity) {
        showBlank();
    }

    private void showBlank() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                listener.onADOpened();
                listener.onADExposure();
                listener.onADClosed();
            }
        });
    }

    /**
     * Does nothing here; the real SDK closes an interstitial that is showing.
     */
    public void close() {
    }

    public void destroy() {
        destroyed = true;
    }
}
