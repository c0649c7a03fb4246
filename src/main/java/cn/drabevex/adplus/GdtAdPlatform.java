/*
 * Adapts the GDT ads SDK to the AdBase contract, forwarding each SDK callback to an
 * AdManager.AdListener2 with the caller's key and, for failures, the AdError code and message. The
 * latest banner, native, interstitial and reward video objects are kept in fields. A new banner or
 * interstitial load first destroys the previous one, and destroy destroys or drops all four. The
 * reward path keeps one RewardVideoAD and a rewardShown flag, so a video cached by a preload is
 * shown by a later call. isReady tells whether such an unshown video exists.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.device.ActivityUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class GdtAdPlatform extends AdBase {
    /**
     * Latest banner; it is destroyed before a new one replaces it and again on destroy.
     */
    private UnifiedBannerView bannerView;
    /**
     * Latest native express loader; destroy only drops the reference.
     */
    private NativeExpressAD nativeAd;
    /**
     * Shared by loadInterstitial and loadFullScreenInterstitial, so either call closes and
     * destroys whatever interstitial the other left behind.
     */
    private UnifiedInterstitialAD interstitialAd;
    /**
     * Current reward video. It is cleared once it closes or on destroy, which forces the next
     * loadRewardVideo to load a new one.
     */
    private RewardVideoAD rewardVideoAd;
    /**
     * True while the current reward video is shown or about to be. It is false after a preload
     * finishes caching, which, with a non-null rewardVideoAd, makes isReady true.
     */
    private boolean rewardShown;

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // The banner and interstitial get SDK destroy calls; the native and reward objects are
        // released only by clearing their references.
        if (null != bannerView) {
            bannerView.destroy();
        }
        if (nativeAd != null) {
            nativeAd = null;
        }
        if (null != interstitialAd) {
            interstitialAd.destroy();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
    }

    @Override
    public void init(Activity activity, String appName, String appId) {
        // Only appId is passed to the SDK; the appName argument plays no part on this platform.
        GDTAdSdk.init(activity.getApplicationContext(), appId);
    }

    @Override
    public void loadBanner(final Activity activity, final ViewGroup adView, String name, final String key, String appId, String posId, final @NonNull AdManager.AdListener2 listener) {
        // Destroying the old banner first keeps at most one UnifiedBannerView per platform
        // instance.
        if (null != bannerView) {
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(activity, posId, new UnifiedBannerADListener() {
            public void onADReceive() {
                // Callbacks after the activity is destroyed are dropped, so the listener hears
                // nothing and the container keeps its current visibility.
                if(ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(key);
                adView.setVisibility(View.VISIBLE);
            }
            public void onADExposure() {
                listener.onAdOpened(key);
            }
            public void onADOpenOverlay() {
            }
            public void onADCloseOverlay() {
            }
            public void onADLeftApplication() {
            }
            public void onADClicked() {
                listener.onAdClicked(key);
            }
            public void onADClosed() {
                listener.onAdClosed(key);
                // The container becomes visible only on receive and is hidden again here, so a
                // failed load leaves its visibility unchanged.
                adView.setVisibility(View.GONE);
            }
            public void onNoAD(AdError adError) {
                listener.onAdFailed(key, adError.getErrorCode(), adError.getErrorMsg());
            }
        });
        // The container is emptied before the new banner is added, so only this banner occupies
        // it.
        adView.removeAllViews();
        adView.addView(bannerView);
        bannerView.setRefresh(0);
        bannerView.loadAD();
    }

    @Override
    public void loadInterstitial(final Activity activity, String name, final String key, String appId, String posId, final @NonNull AdManager.AdListener2 listener) {
        if (null != interstitialAd) {
            // 释放前一个全屏广告view的资源
            interstitialAd.close();
            // Together with close, this releases the previous interstitial before the field is
            // reused.
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new UnifiedInterstitialAD(activity, posId, new UnifiedInterstitialADListener() {
            public void onADReceive() {
                if(ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(key);
                if (interstitialAd != null) {
                    // Shown directly on receive, so loadInterstitial loads and displays in one
                    // step; the null check covers a field that has been cleared.
                    interstitialAd.show();
                }
            }
            public void onVideoCached() {
            }
            public void onNoAD(AdError adError) {
                listener.onAdFailed(key, adError.getErrorCode(), adError.getErrorMsg());
            }
            public void onADOpened() {
            }
            public void onADExposure() {
                listener.onAdOpened(key);
            }
            public void onADClicked() {
                listener.onAdClicked(key);
            }
            public void onADLeftApplication() {
            }
            public void onADClosed() {
                listener.onAdClosed(key);
            }
            public void onRenderSuccess() {
            }
            public void onRenderFail() {
            }
        });
        // Video creatives are set to autoplay only on Wi-Fi and start muted; the same options are
        // used for the full-screen and native ads.
        interstitialAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI).setAutoPlayMuted(true).build());
        interstitialAd.loadAD();
    }

    @Override
    public void loadFullScreenInterstitial(final Activity activity, String slotId, String code, final String key, String appId, String posId, final @NonNull AdManager.AdListener2 listener) {
        if (null != interstitialAd) {
            // 释放前一个全屏广告view的资源
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // The placement id comes from posId here; code and zoneId play no part.
        interstitialAd = new UnifiedInterstitialAD(activity, posId, new UnifiedInterstitialADListener() {
            public void onADReceive() {
                if(ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(key);
                // Posting through RxJava with observeOn on the Android main thread makes
                // showFullScreenAD run on the UI thread, with this call's activity. The field is
                // read when the post runs, hence the null check.
                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer s) throws Throwable {
                        if (interstitialAd != null) {
                            interstitialAd.showFullScreenAD(activity);
                        }
                    }
                });
            }
            public void onVideoCached() {
            }
            public void onNoAD(AdError adError) {
                listener.onAdFailed(key, adError.getErrorCode(), adError.getErrorMsg());
            }
            public void onADOpened() {
            }
            public void onADExposure() {
                listener.onAdOpened(key);
            }
            public void onADClicked() {
                listener.onAdClicked(key);
            }
            public void onADLeftApplication() {
            }
            public void onADClosed() {
                listener.onAdClosed(key);
            }
            public void onRenderSuccess() {
            }
            public void onRenderFail() {
            }
        });
        interstitialAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI).setAutoPlayMuted(true).build());
        // loadFullScreenAD, rather than loadAD, pairs with the showFullScreenAD call above.
        interstitialAd.loadFullScreenAD();
    }

    @Override
    public void loadNative(final Activity activity, String name, final String key, String appId, String posId, final @NonNull AdManager.AdListener2 listener) {
        String sizeStr = AliMamaConfig.getConfig(activity, "ad_plus_native_size_gdt");
        int width = -1, height = -2;
        // The size comes from a config value of the form width_height; for example, "640_360"
        // gives width 640 and height 360. With no value or no underscore, the defaults -1 and -2
        // stay. A non-numeric part makes Integer.parseInt throw NumberFormatException, and parts
        // after the second are ignored.
        if(!TextUtils.isEmpty(sizeStr) && sizeStr.contains("_")) {
            String[] sizes = sizeStr.split("_");
            width = Integer.parseInt(sizes[0]);
            height = Integer.parseInt(sizes[1]);
        }
        nativeAd = new NativeExpressAD(activity, new ADSize(width, height), posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if(ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                // Only the first view is rendered, matching loadAD(1). onAdLoaded is still
                // reported when the list is null or empty.
                if (list != null && list.size() > 0) {
                    list.get(0).render();
                }
                listener.onAdLoaded(key);
            }
            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                // This is the only path by which the native view reaches the caller; a failed
                // render reports nothing.
                listener.onRenderSuccess(key, adView);
            }
            @Override
            public void onRenderFail(NativeExpressADView adView) {
            }
            @Override
            public void onADExposure(NativeExpressADView adView) {
                listener.onAdOpened(key);
            }
            @Override
            public void onADClicked(NativeExpressADView adView) {
                listener.onAdClicked(key);
            }
            @Override
            public void onADClosed(NativeExpressADView adView) {
                listener.onAdClosed(key);
            }
            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
            }
            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
            }
            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
            }
            @Override
            public void onNoAD(AdError adError) {
                listener.onAdFailed(key, adError.getErrorCode(), adError.getErrorMsg());
            }
        });
        nativeAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .build());
        // Requests a single ad.
        nativeAd.loadAD(1);
    }

    @Override
    public void loadRewardVideo(final Activity activity, final boolean preload, final String slotId, String posId, final String key, String appId, String zoneId, final @NonNull AdManager.AdListener2 listener) {
        // A new reward video is loaded when the last was shown, when none exists (including after
        // a close cleared it), or when a preload is requested. Otherwise the kept, unshown one is
        // shown.
        if(rewardShown || rewardVideoAd == null || preload) {
            AdPlusHelper.showLoadingDialog(activity, preload);
            // The listener captures this call's preload, key and slotId, so each video reports
            // under the call that created it.
            rewardVideoAd = new RewardVideoAD(activity, zoneId, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    // The load is reported here, but showing waits for onVideoCached below.
                    listener.onAdLoaded(key);
                }
                @Override
                public void onVideoCached() {
                    if (ActivityUtils.isActivityDestroyed(activity)) {
                        return;
                    }
                    AdPlusHelper.dismissLoading(activity);
                    // For a normal request, the video is marked shown and displayed. For a
                    // preload, rewardShown stays false, so isReady becomes true and the next
                    // non-preload call reaches the else branch. Example: a preload followed by a
                    // play gives one load and one show.
                    if (rewardVideoAd != null && !preload) {
                        rewardShown = true;
                        Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer s) throws Throwable {
                                rewardVideoAd.showAD();
                            }
                        });
                    } else {
                        rewardShown = false;
                    }
                }
                @Override
                public void onADExpose() {
                    listener.onAdOpened(key);
                }
                @Override
                public void onReward(Map<String, Object> map) {
                    // Every onReward is forwarded with the creating call's slotId; the reward map
                    // is not read.
                    listener.onReward(key, slotId);
                }
                @Override
                public void onADClick() {
                    listener.onAdClicked(key);
                }
                @Override
                public void onVideoComplete() {
                }
                @Override
                public void onADClose() {
                    listener.onAdClosed(key);
                    // Clearing the field makes isReady false and forces the next loadRewardVideo
                    // to load afresh.
                    rewardVideoAd = null;
                }
                @Override
                public void onError(AdError adError) {
                    // The loading dialog is dismissed on error as well, so it never stays up after
                    // a failed load.
                    AdPlusHelper.dismissLoading(activity);
                    listener.onAdFailed(key, adError.getErrorCode(), adError.getErrorMsg());
                }
                @Override
                public void onADShow() {

                }
            });
            rewardVideoAd.loadAD();
        } else {
            // 已有预加载且未展示的激励视频，直接展示
            rewardShown = true;
            // rewardShown is set before posting, so isReady turns false at once and a quick second
            // call does not show the same video twice.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer s) throws Throwable {
                    rewardVideoAd.showAD();
                }
            });
        }
    }

    @Override
    public void loadSplash(final Activity activity, final ViewGroup container, String name, final String key, String appId, String posId, final @NonNull AdManager.AdListener2 listener) {
        // Fetch and show happen in one call into the container; the SplashAD is not kept in a
        // field.
        new SplashAD(activity, posId, new SplashADListener() {
            @Override
            public void onADLoaded(long l) {
                if(ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(key);
                // The container becomes visible only after a load and is hidden again on dismiss,
                // so a failed splash leaves it unchanged.
                container.setVisibility(View.VISIBLE);
            }
            @Override
            public void onNoAD(AdError adError) {
                listener.onAdFailed(key, adError.getErrorCode(), adError.getErrorMsg());
            }
            @Override
            public void onADDismissed() {
                listener.onAdClosed(key);
                container.setVisibility(View.GONE);
            }
            @Override
            public void onADPresent() {

            }
            @Override
            public void onADClicked() {
                listener.onAdClicked(key);
            }
            @Override
            public void onADTick(long l) {

            }
            @Override
            public void onADExposure() {
                listener.onAdOpened(key);
            }
        }).fetchAndShowIn(container);
    }

    @Override
    public boolean isReady() {
        // True when a reward video object exists and has not been marked shown, as after a preload
        // has cached. It is false before the first load, once a video is marked shown, and after
        // it closes.
        return !rewardShown && rewardVideoAd != null;
    }

    @Override
    public String getName() {
        return "GDT";
    }
}
