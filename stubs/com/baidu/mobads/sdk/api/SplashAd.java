// Stand-in for the Baidu ad SDK's SplashAd (com.baidu.mobads.sdk.api, not served by any
// registry): loadAndShow puts a blank splash view into the container and reports loaded, cached
// and presented on the main thread, then dismissed after its 5 second countdown (or a failure
// while BDAdConfig.setStandInFailure(true) is set). A tap reports a click and ends the splash; the
// landing page it would open reports closed right away.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, SplashInteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAndShow(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BDAdConfig.failLoads) {
                    listener.onAdFailed("no ad");
                    return;
                }
                listener.onADLoaded();
                listener.onAdCacheSuccess();
                final Runnable countdownEnd = new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismissed();
                    }
                };
                View splashView = new View(context);
                splashView.setBackgroundColor(Color.LTGRAY);
                splashView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.removeCallbacks(countdownEnd);
                        listener.onAdClick();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdDismissed();
                                listener.onLpClosed();
                            }
                        });
                    }
                });
                container.removeAllViews();
                container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
                handler.postDelayed(countdownEnd, 5000);
            }
        });
    }
}
