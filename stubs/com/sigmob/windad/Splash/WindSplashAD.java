// Stand-in for the Sigmob ad SDK's WindSplashAD (com.sigmob.windad, not served by any registry):
// loadAdAndShow puts a blank splash view into the container and reports loaded and presented on
// the main thread, then closed after its 5 second countdown (or a load error while
// WindAds.setStandInFailure(true) is set). A tap reports a click.
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

public class WindSplashAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final WindSplashAdRequest request;
    private final WindSplashADListener listener;

    public WindSplashAD(Activity activity, WindSplashAdRequest request, WindSplashADListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadAdAndShow(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (WindAds.isStandInFailure()) {
                    listener.onSplashAdFailToLoad(WindAdError.ERROR_AD_LOAD_FAIL_NO_AD, request.placementId);
                    return;
                }
                listener.onSplashAdSuccessLoad();
                View splashView = new View(activity);
                splashView.setBackgroundColor(Color.LTGRAY);
                splashView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSplashAdClicked();
                    }
                });
                container.removeAllViews();
                container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onSplashAdSuccessPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashClosed();
                    }
                }, 5000);
            }
        });
    }
}
