// Stand-in for the GDT (Tencent) ad SDK's SplashAD (com.qq.e, not served by any registry):
// fetchAndShowIn puts a blank splash view into the container and reports loaded, presented and
// exposed on the main thread, then dismissed after its 5 second countdown (or no ad while
// GDTAdSdk.setStandInFailure(true) is set). A tap reports a click.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (GDTAdSdk.isStandInFailure()) {
                    listener.onNoAD(new AdError(5004, "no ad"));
                    return;
                }
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
                View splashView = new View(context);
                splashView.setBackgroundColor(Color.LTGRAY);
                splashView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.removeAllViews();
                container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADTick(0);
                        listener.onADDismissed();
                    }
                }, 5000);
            }
        });
    }
}
