// Stand-in for the CSJ/Pangle ad SDK's TTNativeExpressAd (not served by any registry): a blank
// express view. render() reports the rendered view; a banner or feed ad then reports shown, an
// interaction ad reports shown and then dismissed once showInteractionExpressAd is called. A tap
// on the view reports a click.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTNativeExpressAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdDismiss();

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View expressView;
    private final AdSlot adSlot;
    private final boolean interaction;
    private AdInteractionListener listener;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot adSlot, boolean interaction) {
        this.adSlot = adSlot;
        this.interaction = interaction;
        expressView = new View(context);
        expressView.setBackgroundColor(Color.LTGRAY);
        expressView.setMinimumHeight(Math.max(1, (int) adSlot.expressHeight));
        expressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !destroyed) {
                    listener.onAdClicked(v, 2);
                }
            }
        });
    }

    public View getExpressAdView() {
        return destroyed ? null : expressView;
    }

    /**
     * An empty body in this stub: the callback is dropped and no dislike choice is ever reported,
     * unlike the real SDK, which calls it when the user picks a reason.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onRenderSuccess(expressView, adSlot.expressWidth, adSlot.expressHeight);
                if (!interaction && !destroyed) {
                    listener.onAdShow(expressView, 2);
                }
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                // The real SDK opens a dialog and reports dismiss only once the user closes it;
                // here dismiss follows show at once.
                listener.onAdShow(expressView, 2);
                listener.onAdDismiss();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
