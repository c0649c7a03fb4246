// Stand-in for Google Mobile Ads' NativeAd (not served by any registry): a blank native ad whose
// only assets are a plain headline and call to action.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public String getHeadline() {
        // Fixed texts; the real assets come from the loaded ad.
        return "Ad";
    }

    public String getBody() {
        return "";
    }

    public String getCallToAction() {
        return "Open";
    }
}
