// Stand-in for Google Mobile Ads' banner AdView (not served by any registry): a blank banner of
// the set size; loadAd reports loaded on the main thread (or the failure while
// MobileAds.setStandInFailure(true) is set); a tap reports opened and clicked.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null && !destroyed) {
                    adListener.onAdOpened();
                    adListener.onAdClicked();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    /**
     * Ignored; the real AdView needs this set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null || destroyed) {
                    return;
                }
                if (MobileAds.isStandInFailure()) {
                    adListener.onAdFailedToLoad(MobileAds.standInLoadError());
                    return;
                }
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * No-op; the real view pauses ad refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
