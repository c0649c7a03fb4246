/*
 * Adapts the Baidu mobile ads SDK to the AdBase contract. init configures the SDK with an app name
 * and app id. Each load method builds one SDK ad object and forwards its callbacks to an
 * AdManager.AdListener2, tagged with the caller's key. Banner, interstitial and splash ads are
 * created and shown per call; only the splash click flag outlives a call. The reward video keeps
 * one RewardVideoAd plus the shown and loaded flags, so a preloaded ad can be shown by a later
 * call, and isReady reports only on that reward video.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.AdViewListener;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.InterstitialAd;
import com.baidu.mobads.sdk.api.InterstitialAdListener;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONObject;

public class BaiduAdPlatform extends AdBase {
    /**
     * The single reward video kept between calls; loadRewardVideo replaces it whenever its
     * condition decides to load a new one.
     */
    private RewardVideoAd rewardVideoAd;
    /**
     * Set when the current reward video has been, or is about to be, shown. A true value forces
     * the next loadRewardVideo to load afresh, and isReady returns its negation. It starts false,
     * so isReady is true before any reward video exists.
     */
    private boolean shown;
    /**
     * Set by a splash click so that the following onAdDismissed does not report a close;
     * onLpClosed clears it and reports the close instead.
     */
    private boolean clicked;
    /**
     * True once the current reward video has finished loading, so an unloaded ad is never shown
     * directly.
     */
    private boolean loaded;

    @Override
    public void init(Activity activity, String name, String appId) {
        // A configured app name takes precedence. When it is null or empty, the app_name string
        // resource is looked up by name and used instead.
        String appName = AliMamaConfig.getConfig(activity, "ad_plus_app_name_baidu");
        if(TextUtils.isEmpty(appName)) {
            appName = activity.getString(ResourceUtils.getStringId(activity, "app_name"));
        }
        // The appId argument becomes the SDK's app sid, and the config is built against the
        // application context rather than the activity.
        new BDAdConfig.Builder().setAppName(appName).setAppsid(appId).build(activity.getApplicationContext()).init();
    }

    @Override
    public void loadBanner(final Activity activity, final ViewGroup adView, String name, final String key, String appId, String posId, final AdManager.AdListener2 listener) {
        // No load call is made for the banner here: the AdView is created with posId and attached
        // to the container, and readiness arrives through onAdReady.
        AdView bannerView = new AdView(activity, posId);
        bannerView.setListener(new AdViewListener() {
            public void onAdReady(AdView adView) {
                listener.onAdLoaded(key);
            }
            public void onAdShow(JSONObject jsonObject) {
                listener.onAdOpened(key);
            }
            public void onAdClick(JSONObject jsonObject) {
                listener.onAdClicked(key);
            }
            public void onAdFailed(String s) {
                // The SDK gives only a message, so -1 stands as the error code; every failure
                // report in this class uses -1.
                listener.onAdFailed(key, -1, s);
            }
            public void onAdSwitch() {
            }
            public void onAdClose(JSONObject p0) {
                listener.onAdClosed(key);
                // On close, the container is hidden and emptied; the next loadBanner makes it
                // visible again.
                adView.setVisibility(View.GONE);
                adView.removeAllViews();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setVisibility(View.VISIBLE);
        // Emptying the container before adding means repeated calls never stack more than one
        // banner view in it.
        adView.removeAllViews();
        adView.addView(bannerView, params);
    }

    @Override
    public void loadInterstitial(Activity activity, String name, final String key, String appId, String posId, final AdManager.AdListener2 listener) {
        // A fresh InterstitialAd is made for each call and kept in no field; only the listener
        // below refers to it.
        final InterstitialAd interstitialAd = new InterstitialAd(activity, posId);
        interstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                listener.onAdLoaded(key);
                // Shown straight from the ready callback, so this method loads and displays in one
                // step.
                interstitialAd.showAd();
            }
            @Override
            public void onAdPresent() {
                listener.onAdOpened(key);
            }
            @Override
            public void onAdClick(InterstitialAd ad) {
                listener.onAdClicked(key);
            }
            @Override
            public void onAdDismissed() {
                listener.onAdClosed(key);
            }
            @Override
            public void onAdFailed(String reason) {
                listener.onAdFailed(key, -1, reason);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void loadFullScreenInterstitial(Activity activity, String slotId, String posId, final String key, String appId, String zoneId, final AdManager.AdListener2 listener) {
        // The placement id here comes from zoneId, not posId as in loadInterstitial.
        final InterstitialAd interstitialAd = new InterstitialAd(activity, zoneId);
        interstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                listener.onAdLoaded(key);
                // Posting through RxJava with observeOn on the Android main thread makes showAd
                // run on the UI thread, whatever thread delivers onAdReady.
                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer s) throws Throwable {
                        interstitialAd.showAd();
                    }
                });
            }
            @Override
            public void onAdPresent() {
                listener.onAdOpened(key);
            }
            @Override
            public void onAdClick(InterstitialAd ad) {
                listener.onAdClicked(key);
            }
            @Override
            public void onAdDismissed() {
                listener.onAdClosed(key);
            }
            @Override
            public void onAdFailed(String reason) {
                listener.onAdFailed(key, -1, reason);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void loadNative(Activity activity, String name, String key, String appId, String posId, AdManager.AdListener2 listener) {
        // Native ads are not offered on this platform; every call reports an immediate failure
        // with code -1.
        listener.onAdFailed(key, -1, "baidu native ad is disable");
    }

    @Override
    public void loadRewardVideo(final Activity activity, final boolean preload, final String slotId, String posId, final String key, String appId, String zoneId, final AdManager.AdListener2 listener) {
        // A new reward video is loaded when the last one was already shown, when none exists yet,
        // when the current one has not finished loading, or when a preload is requested;
        // otherwise the cached, unshown ad is reused.
        if(shown || rewardVideoAd == null || preload || !loaded) {
            AdPlusHelper.showLoadingDialog(activity, preload);
            // Cleared before the new ad is created, so a call arriving mid-load sees !loaded and
            // starts another load instead of showing an unready ad.
            loaded = false;
            // The listener captures this call's preload, key and slotId, so each reward video
            // reports under the call that created it. Passing preload to showLoadingDialog above
            // ties the dialog to the same flag.
            rewardVideoAd = new RewardVideoAd(activity, zoneId, new RewardVideoAd.RewardVideoAdListener() {
                @Override
                public void onAdShow() {
                    listener.onAdOpened(key);
                }

                @Override
                public void onAdClick() {
                    listener.onAdClicked(key);
                }

                @Override
                public void onAdFailed(String s) {
                    AdPlusHelper.dismissLoading(activity);
                    listener.onAdFailed(key, -1, s);
                }

                @Override
                public void onAdLoaded() {
                    // If the activity was destroyed meanwhile, loaded stays false and no callback
                    // is sent, so the next call reloads.
                    if (ActivityUtils.isActivityDestroyed(activity)) {
                        return;
                    }
                    AdPlusHelper.dismissLoading(activity);
                    loaded = true;
                    listener.onAdLoaded(key);
                    // For a normal request, the ad is marked shown and displayed at once. For a
                    // preload, shown stays false, so isReady is true and the next non-preload call
                    // takes the else branch. Example: preload=true followed by preload=false gives
                    // one load and one show.
                    if (rewardVideoAd != null && !preload) {
                        shown = true;
                        Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer s) throws Throwable {
                                rewardVideoAd.show();
                            }
                        });
                    } else {
                        shown = false;
                    }
                }

                @Override
                public void onAdSkip(float v) {

                }

                @Override
                public void onAdClose(float v) {
                    listener.onAdClosed(key);
                }

                @Override
                public void onVideoDownloadFailed() {

                }

                @Override
                public void onVideoDownloadSuccess() {

                }

                @Override
                public void playCompletion() {

                }

                @Override
                public void onRewardVerify(boolean state) {
                    // Only a verified reward is forwarded, with the slotId of the call that
                    // created this ad.
                    if(state) {
                        listener.onReward(key, slotId);
                    }
                }
            }, true);
            rewardVideoAd.load();
        } else {
            // 已有预加载且未展示的激励视频，直接展示
            shown = true;
            // shown is set before the post, so isReady turns false at once and a further call
            // loads a new ad rather than showing this one again.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer s) throws Throwable {
                    rewardVideoAd.show();
                }
            });
        }
    }

    @Override
    public void loadSplash(Activity activity, final ViewGroup container, String name, final String key, String appId, String posId, final AdManager.AdListener2 listener) {
        // The splash is loaded and shown into the container in one call; the SplashAd object
        // itself is not stored.
        new SplashAd(activity, posId, new SplashInteractionListener() {
            @Override
            public void onADLoaded() {
                listener.onAdLoaded(key);
            }
            @Override
            public void onAdCacheSuccess() {
            }
            @Override
            public void onAdCacheFailed() {
            }
            @Override
            public void onAdPresent() {
                listener.onAdOpened(key);
            }
            @Override
            public void onAdClick() {
                clicked = true;
                listener.onAdClicked(key);
            }
            @Override
            public void onAdDismissed() {
                // With no click, dismissal reports the close directly. After a click, the close is
                // deferred to onLpClosed, which also resets clicked for the next splash.
                if(!clicked) {
                    listener.onAdClosed(key);
                }
            }
            @Override
            public void onLpClosed() {
                clicked = false;
                listener.onAdClosed(key);
            }
            @Override
            public void onAdFailed(String s) {
                listener.onAdFailed(key, -1, s);
            }
        }).loadAndShow(container);
    }

    @Override
    public boolean isReady() {
        // Reflects only the reward video. It is true until the current one is marked shown,
        // including before any reward video has been requested.
        return !shown;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public String getName() {
        return "BAIDU";
    }
}
