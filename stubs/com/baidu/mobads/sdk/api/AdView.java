// Stand-in for the Baidu ad SDK's banner AdView (com.baidu.mobads.sdk.api, not served by any
// registry): a blank banner that, once created, reports ready and shown on the main thread (or a
// failure while BDAdConfig.setStandInFailure(true) is set); a tap reports a click.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class AdView extends FrameLayout {

    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(100);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(new JSONObject());
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (BDAdConfig.failLoads) {
                    listener.onAdFailed("no ad");
                    return;
                }
                listener.onAdReady(AdView.this);
                listener.onAdShow(new JSONObject());
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }
}
