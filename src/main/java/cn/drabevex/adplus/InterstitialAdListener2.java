/*
 * Forwards interstitial callbacks from the Sigmob SDK to an AdManager.AdListener2, tagging each
 * with the ad type given at construction. A successful load dismisses the loading dialog and
 * reports onAdLoaded. It then schedules ShowInterstitialConsumer on the main thread, which shows
 * the same WindInterstitialAd this listener is attached to. Load and play errors become
 * onAdFailed.
 */
package cn.drabevex.adplus;

import android.app.Activity;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.dalviria.easyandroid.device.ActivityUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

class InterstitialAdListener2 implements WindInterstitialAdListener {

    final SigmobAdapter adapter;
    final Activity activity;
    final AdManager.AdListener2 listener;
    final String adBaseType;
    /**
     * The ad this listener is attached to; ShowInterstitialConsumer reads it and activity through
     * these package-private fields.
     */
    final WindInterstitialAd ad;

    InterstitialAdListener2(SigmobAdapter adapter, Activity activity, AdManager.AdListener2 listener, String adBaseType, WindInterstitialAd ad) {
        this.adapter = adapter;
        this.activity = activity;
        this.listener = listener;
        this.adBaseType = adBaseType;
        this.ad = ad;
    }

    @Override
    public void onInterstitialAdLoadSuccess(String placementId) {
        // With a destroyed activity nothing is reported, the dialog is left alone and the ad is
        // not shown.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        AdPlusHelper.dismissLoading(activity);
        listener.onAdLoaded(adBaseType);
        // The show is posted to the main thread after onAdLoaded has returned, rather than done
        // inline.
        Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ShowInterstitialConsumer(InterstitialAdListener2.this));
    }

    @Override
    public void onInterstitialAdPreLoadSuccess(String placementId) {

    }

    @Override
    public void onInterstitialAdPreLoadFail(String placementId) {

    }

    @Override
    public void onInterstitialAdLoadError(WindAdError windAdError, String placementId) {
        // As on the rewarded path, the loading dialog is dismissed on this error.
        AdPlusHelper.dismissLoading(activity);
        listener.onAdFailed(adBaseType, windAdError.getErrorCode(), windAdError.getMessage());
    }

    @Override
    public void onInterstitialAdPlayStart(String placementId) {
        listener.onAdOpened(adBaseType);
    }

    @Override
    public void onInterstitialAdPlayEnd(String placementId) {

    }

    @Override
    public void onInterstitialAdPlayError(WindAdError windAdError, String placementId) {
        // Unlike a load error, a play error does not touch the loading dialog.
        listener.onAdFailed(adBaseType, windAdError.getErrorCode(), windAdError.getMessage());
    }

    @Override
    public void onInterstitialAdClicked(String placementId) {
        listener.onAdClicked(adBaseType);
    }

    @Override
    public void onInterstitialAdClosed(String placementId) {
        listener.onAdClosed(adBaseType);
    }
}
