/*
 * Implements AdBase for the SIGMOB type: it starts the SDK and serves full-screen interstitials,
 * rewarded videos and splash ads. Banner, interstitial and native requests fail at once with code
 * -1. Rewarded videos share one cached WindRewardedVideoAd and a rewardShowing flag, which decide
 * whether a call shows the cached video or loads a new one; isReady exposes the flag. Each SDK
 * callback is forwarded to the caller's AdListener2 under the adBaseType it was given.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.view.ViewGroup;

import cn.drabevex.android.R;

import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.device.ActivityUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;

public class SigmobAdapter extends AdBase {
    /**
     * Set true when a rewarded video is about to be shown; while set, isReady reports false and
     * loadRewardVideo shows the cached ad rather than loading another.
     */
    private boolean rewardShowing = false;
    /**
     * The most recently created rewarded video; each load replaces it, and a later call with
     * loadingFlag false may show it without loading.
     */
    private WindRewardedVideoAd rewardVideoAd;

    @Override
    public void init(Activity activity, String placementId, String appId) {
        // The app id comes from the caller and the app key from the config key
        // ad_plus_app_key_sigmob.
        String SIGMOB_APP_KEY = AliMamaConfig.getConfig(activity, "ad_plus_app_key_sigmob");
        WindAds ads = WindAds.sharedAds();
        ads.startWithOptions(activity, new WindAdOptions(appId, SIGMOB_APP_KEY, false));
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void loadBanner(Activity activity, ViewGroup adContainer, String placement, String adBaseType, String appId, String adId, AdManager.AdListener2 listener) {
        // The failure is reported synchronously, before this method returns.
        listener.onAdFailed(adBaseType, -1, "sigmob banner ad is disable");
    }

    @Override
    public void loadInterstitial(Activity activity, String placement, String adBaseType, String appId, String adId, AdManager.AdListener2 listener) {
        listener.onAdFailed(adBaseType, -1, "sigmob interstitial ad is disable");
    }

    @Override
    public void loadNative(Activity activity, String placement, String adBaseType, String appId, String adId, AdManager.AdListener2 listener) {
        listener.onAdFailed(adBaseType, -1, "sigmob native ad is disable");
    }

    @Override
    public void loadFullScreenInterstitial(Activity activity, String placement, String scene, String adBaseType, String appId, String adId, AdManager.AdListener2 listener) {
        // Each call creates a new ad and listener and caches neither; InterstitialAdListener2
        // shows the ad once it loads.
        WindInterstitialAd windInterstitialAd = new WindInterstitialAd(activity, new WindInterstitialAdRequest(adId, null, null));
        windInterstitialAd.setWindInterstitialAdListener(new InterstitialAdListener2(this, activity, listener, adBaseType, windInterstitialAd));
        windInterstitialAd.loadAd();
    }

    @Override
    public void loadRewardVideo(Activity activity, boolean loadingFlag, String rewardExtra, String placement, String adBaseType, String appId, String adId, AdManager.AdListener2 listener) {
        // While rewardShowing is set, with no cached video, or with loadingFlag true, a new video
        // is loaded. Only a cached video with the flag clear and loadingFlag false is reused.
        // Trace: a loadingFlag-true call loads without a dialog and leaves the video cached with
        // the flag clear. The next false call shows it and sets the flag, and a third false call
        // loads and shows a fresh video.
        if (rewardShowing || rewardVideoAd == null || loadingFlag) {
            AdPlusHelper.showLoadingDialog(activity, loadingFlag);
        } else {
            // a previously loaded video is waiting: show it instead of loading a new one
            rewardShowing = true;
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    if (rewardVideoAd.isReady()) {
                        rewardVideoAd.show(activity, null);
                    }
                }
            });
            return;
        }

        // The new instance replaces the cached one before its listener is attached, and the
        // listener reads this field rather than a local.
        rewardVideoAd = new WindRewardedVideoAd(activity, new WindRewardAdRequest(adId, null, null));
        rewardVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {

            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                // A destroyed activity gets no callbacks and no show, and rewardShowing keeps its
                // value.
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                AdPlusHelper.dismissLoading(activity);
                listener.onAdLoaded(adBaseType);

                // With loadingFlag false the video is shown at once. With true it stays cached and
                // rewardShowing is cleared; this is the only place the flag returns to false.
                if (rewardVideoAd != null && !loadingFlag) {
                    rewardShowing = true;
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            try {
                                if (rewardVideoAd.isReady()) {
                                    rewardVideoAd.show(activity, null);
                                }
                            } catch (IllegalArgumentException e) {
                            }
                        }
                    });
                } else {
                    rewardShowing = false;
                }
            }

            @Override
            public void onVideoAdPreLoadSuccess(String placementId) {

            }

            @Override
            public void onVideoAdPreLoadFail(String placementId) {

            }

            @Override
            public void onVideoAdLoadError(WindAdError error, String placementId) {
                AdPlusHelper.dismissLoading(activity);
                listener.onAdFailed(adBaseType, error.getErrorCode(), error.getMessage());
            }

            @Override
            public void onVideoAdPlayStart(String placementId) {
                listener.onAdOpened(adBaseType);
            }

            @Override
            public void onVideoAdPlayEnd(String placementId) {

            }

            @Override
            public void onVideoAdPlayError(WindAdError error, String placementId) {
                AdPlusHelper.dismissLoading(activity);
                listener.onAdFailed(adBaseType, error.getErrorCode(), error.getMessage());
            }

            @Override
            public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
                // A reward is reported only for a completed view; the close is reported either way.
                if (windRewardInfo.isComplete()) {
                    // onReward is called before onAdClosed, so the listener sees the reward first.
                    listener.onReward(adBaseType, rewardExtra);
                }
                listener.onAdClosed(adBaseType);
            }

            @Override
            public void onVideoAdClicked(String placementId) {
                listener.onAdClicked(adBaseType);
            }
        });
        rewardVideoAd.loadAd();
    }

    @Override
    public void loadSplash(Activity activity, ViewGroup container, String placement, String adBaseType, String appId, String adId, AdManager.AdListener2 listener) {
        // The request has a null second argument and an empty map; the app_name string supplies
        // the title and the description is empty.
        WindSplashAdRequest request = new WindSplashAdRequest(adId, null, new HashMap());
        request.setDisableAutoHideAd(true);
        request.setFetchDelay(5);
        request.setAppTitle(activity.getString(R.string.app_name));
        request.setAppDesc("");

        WindSplashAD windSplashAD = new WindSplashAD(activity, request, new WindSplashADListener() {
            @Override
            public void onSplashAdSuccessPresent() {
                listener.onAdOpened(adBaseType);
            }

            @Override
            public void onSplashAdSuccessLoad() {
                listener.onAdLoaded(adBaseType);
            }

            @Override
            public void onSplashAdFailToLoad(WindAdError windAdError, String placementId) {
                listener.onAdFailed(adBaseType, windAdError.getErrorCode(), windAdError.getMessage());
            }

            @Override
            public void onSplashAdClicked() {
                listener.onAdClicked(adBaseType);
            }

            @Override
            public void onSplashClosed() {
                listener.onAdClosed(adBaseType);
            }
        });
        // Loads the splash and shows it inside container; each SDK callback maps to the matching
        // AdListener2 event.
        windSplashAD.loadAdAndShow(container);
    }

    @Override
    public String getName() {
        // Matches the "SIGMOB" case in AdPlusHelper.isAdSdkAvailable, and the upper-cased type
        // names that pickWeightedAd uses in ad_plus_app_id_ keys.
        return "SIGMOB";
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isReady() {
        // False from when a rewarded video is set to show until a load made with loadingFlag true
        // succeeds.
        return !rewardShowing;
    }
}
