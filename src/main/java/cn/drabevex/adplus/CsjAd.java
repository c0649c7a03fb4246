/*
 * Adapts the TTAdSdk ad SDK to the AdBase contract: it loads and shows banner, interstitial,
 * full-screen, native, rewarded and splash ads and forwards SDK callbacks to an
 * AdManager.AdListener2, tagged with the caller's adId. Each loader reads an optional "W_H" size
 * string from localized config and builds an AdSlot whose code id is the configJson argument. It
 * then handles the SDK's asynchronous callbacks, most of which stop early once the activity is
 * destroyed. Banner, interstitial and native loads all write the shared expressAd field, so the
 * most recent one wins and destroy releases only that one. Rewarded ads keep rewardVideoAd and
 * rewardShowing between calls, so a preloaded video can later be played through a fast path and
 * reported by isReady.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.screen.ScreenUtil;
import com.dalviria.easyandroid.util.res.ResourceUtils;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CsjAd extends AdBase {
    /**
     * Rewarded ad kept between calls. It is set when a load returns, read by isReady and by the
     * fast path in loadRewardVideo, and cleared in onAdClose and destroy.
     */
    TTRewardVideoAd rewardVideoAd;
    /**
     * Express ad from the latest banner, interstitial or native load. Each new load overwrites it,
     * so an earlier ad is no longer referenced here.
     */
    TTNativeExpressAd expressAd;
    /**
     * True from the moment a rewarded video is handed to the SDK to show. The cached callback sets
     * it back to false when it keeps a preloaded ad instead of showing it.
     */
    boolean rewardShowing;

    /**
     * Destroys the current express ad through the SDK and drops the reward ad reference.
     * rewardShowing is left as it is.
     */
    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    /**
     * Sets up the SDK once with app-level settings. The configJson argument is used directly as
     * the SDK app id, and the content argument is unused.
     */
    @Override
    public void init(Activity activity, String content, String configJson) {
        // The app name comes from the localized key when one is present. An empty or missing value
        // falls back to the app's own app_name string resource.
        String appName = AliMamaConfig.getLocalizedString(activity, "ad_plus_app_name_csj");
        if (TextUtils.isEmpty(appName)) {
            appName = activity.getString(ResourceUtils.getStringId(activity, "app_name"));
        }
        // The application context is passed, not the activity, so the SDK holds no reference to
        // this activity. Both the success and the fail callbacks are empty, so nothing here waits
        // for init before a load is started.
        TTAdSdk.init(activity.getApplicationContext(), new TTAdConfig.Builder()
                .appId(configJson)
                .appName(appName)
                .allowShowNotify(false)//不允许展示通知栏消息
                .titleBarTheme(-1)
                .directDownloadNetworkType(4, 5)
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    /**
     * Loads one banner express ad and places its rendered view into container. Load failures go to
     * listener.onAdFailed, and a dislike choice or a dismiss hides and empties the container.
     */
    @Override
    public void loadBanner(Activity activity, final ViewGroup container, String content, final String adId, String placementId, String configJson, final @NonNull AdManager.AdListener2 listener) {
        // The optional size string has the form "width_height". For example, "640_100" splits into
        // ["640", "100"] and gives a 640x100 accepted size. A value that is empty or has no
        // underscore keeps the 600x60 default. A non-numeric part throws NumberFormatException
        // from parseInt, and "640_" splits to a single element, so reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        String sizeString = AliMamaConfig.getLocalizedString(activity, "ad_plus_banner_size_csj");
        int expressViewWidth = 600;
        int expressViewHeight = 60;
        if (!TextUtils.isEmpty(sizeString) && sizeString.contains("_")) {
            String[] sizeStringArray = sizeString.split("_");
            expressViewWidth = Integer.parseInt(sizeStringArray[0]);
            expressViewHeight = Integer.parseInt(sizeStringArray[1]);
        }
        // The download type comes from shared preferences and defaults to 0. setAdCount(1) asks
        // for one ad, which is why only ads.get(0) is used below.
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadBannerExpressAd(new AdSlot.Builder()
                        .setDownloadType(SpUtils.getInt(activity, "ad_plus_download_show_popup_window", 0))
                        .setCodeId(configJson) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size
                        .build(),
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        listener.onAdFailed(adId, code, message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // The SDK calls back asynchronously, so the activity may be gone by now.
                        // In that case the result is silently dropped and no listener callback
                        // fires.
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        // An empty or null list counts as a failure with code -1, so the caller
                        // still gets a terminal callback.
                        if (ads == null || ads.size() == 0) {
                            listener.onAdFailed(adId, -1, "BannerExpressAd size is null");
                            return;
                        }
                        // Stored in the shared field so that destroy can release it later. This
                        // overwrites any express ad from an earlier load.
                        expressAd = ads.get(0);
                        if (expressAd == null || expressAd.getExpressAdView() == null) {
                            listener.onAdFailed(adId, -1, "BannerExpressAd is null");
                            return;
                        }

                        // onAdLoaded fires as soon as a usable ad exists, before rendering. The
                        // view only reaches the container later, in onRenderSuccess.
                        listener.onAdLoaded(adId);

                        //设置dislike弹窗
                        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                            // Choosing a dislike reason closes the banner: it is reported as
                            // closed and the container is hidden and cleared so no stale view
                            // stays on screen.
                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                listener.onAdClosed(adId);
                                container.setVisibility(View.GONE);
                                container.removeAllViews();
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onShow() {

                            }
                        });

                        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View v, int type) {
                                listener.onAdClicked(adId);
                            }

                            // A dismiss is handled the same way as a dislike choice, giving the
                            // caller one closed event and an empty, hidden container.
                            @Override
                            public void onAdDismiss() {
                                listener.onAdClosed(adId);
                                container.setVisibility(View.GONE);
                                container.removeAllViews();
                            }

                            @Override
                            public void onAdShow(View v, int type) {
                                listener.onAdOpened(adId);
                            }

                            // Rendering is asynchronous and may finish after the activity is
                            // destroyed, so the container is touched only while the activity is
                            // alive.
                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                if (ActivityUtils.isActivityDestroyed(activity)) {
                                    return;
                                }
                                container.setVisibility(View.VISIBLE);
                                // Old children are removed before the new view is added, so
                                // repeated banner loads into the same container never stack views.
                                container.removeAllViews();
                                container.addView(view);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {

                            }
                        });

                        // render() must come after both listeners are attached, because its
                        // outcome is delivered through the interaction listener set above.
                        expressAd.render();
                    }
                });
    }

    /**
     * Loads one interstitial express ad and shows it by itself as soon as it renders. Nothing is
     * added to any container.
     */
    @Override
    public void loadInterstitial(Activity activity, String content, final String adId, String placementId, String configJson, final @NonNull AdManager.AdListener2 listener) {
        // Same "width_height" parsing as the banner, with a 300x300 default. For example,
        // "400_300" gives 400x300.
        String sizeString = AliMamaConfig.getLocalizedString(activity, "ad_plus_interstitial_size_csj");
        int expressViewWidth = 300;
        int expressViewHeight = 300;
        if (!TextUtils.isEmpty(sizeString) && sizeString.contains("_")) {
            String[] sizeStringArray = sizeString.split("_");
            expressViewWidth = Integer.parseInt(sizeStringArray[0]);
            expressViewHeight = Integer.parseInt(sizeStringArray[1]);
        }
        // Interstitials use loadInteractionExpressAd. Apart from the size key, the default size
        // and the message text, the slot setup and failure handling match the banner path.
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadInteractionExpressAd(new AdSlot.Builder()
                        .setDownloadType(SpUtils.getInt(activity, "ad_plus_download_show_popup_window", 0))
                        .setCodeId(configJson) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size
                        .build(),
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        listener.onAdFailed(adId, code, message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        if (ads == null || ads.size() == 0) {
                            listener.onAdFailed(adId, -1, "InteractionExpressAd size is null");
                            return;
                        }
                        expressAd = ads.get(0);
                        if (expressAd == null || expressAd.getExpressAdView() == null) {
                            listener.onAdFailed(adId, -1, "InteractionExpressAd is null");
                            return;
                        }

                        listener.onAdLoaded(adId);

                        //设置dislike弹窗
                        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                // Unlike the banner, a dislike choice here only reports closed,
                                // because there is no container to clear.
                                listener.onAdClosed(adId);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onShow() {

                            }
                        });

                        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View v, int type) {
                                listener.onAdClicked(adId);
                            }

                            @Override
                            public void onAdDismiss() {
                                listener.onAdClosed(adId);
                            }

                            @Override
                            public void onAdShow(View v, int type) {
                                listener.onAdOpened(adId);
                            }

                            // Render success triggers the show. The interstitial therefore appears
                            // with no further call from the caller, as long as the activity is
                            // still alive.
                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                if (ActivityUtils.isActivityDestroyed(activity)) {
                                    return;
                                }
                                expressAd.showInteractionExpressAd(activity);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                            }
                        });

                        expressAd.render();
                    }
                });
    }

    /**
     * Loads a full-screen video ad under a loading indicator and shows it as soon as the video is
     * cached. The scenes and placementId arguments are not used.
     */
    @Override
    public void loadFullScreenInterstitial(final Activity activity, String content, String placementId, final String adId, final String scenes, String configJson, final @NonNull AdManager.AdListener2 listener) {
        // The loading indicator is shown before the request. It is dismissed on a load error or
        // when the video is cached, and not when the first load callback arrives.
        AdPlusHelper.showLoading(activity);
        String sizeString = AliMamaConfig.getLocalizedString(activity, "ad_plus_interstitial_full_size_csj");
        // The default accepted size is 600x600, which a "width_height" value such as "720_1280"
        // overrides.
        int expressViewWidth = 600;
        int expressViewHeight = 600;
        if (!TextUtils.isEmpty(sizeString) && sizeString.contains("_")) {
            String[] sizeStringArray = sizeString.split("_");
            expressViewWidth = Integer.parseInt(sizeStringArray[0]);
            expressViewHeight = Integer.parseInt(sizeStringArray[1]);
        }

        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadFullScreenVideoAd(new AdSlot.Builder()
                        .setDownloadType(SpUtils.getInt(activity, "ad_plus_download_show_popup_window", 0))
                        .setCodeId(configJson) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size
                        .build(),
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        AdPlusHelper.dismissLoading(activity);
                        listener.onAdFailed(adId, code, message);
                    }

                    // The no-argument cached callback does nothing. The overload that receives the
                    // ad object is the one that dismisses the loading indicator and shows the
                    // video.
                    @Override
                    public void onFullScreenVideoCached() {
                    }

                    // Load and cache are separate steps. This callback only reports loaded and
                    // attaches the listener, so the ad is not shown until caching completes.
                    @Override
                    public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        listener.onAdLoaded(adId);
                        // The interaction listener maps the SDK's show, bar-click and close events
                        // to opened, clicked and closed. Video completion and skip are not
                        // forwarded.
                        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                listener.onAdOpened(adId);
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                listener.onAdClicked(adId);
                            }

                            @Override
                            public void onAdClose() {
                                listener.onAdClosed(adId);
                            }

                            @Override
                            public void onVideoComplete() {

                            }

                            @Override
                            public void onSkippedVideo() {

                            }
                        });
                    }

                    @Override
                    public void onFullScreenVideoCached(final TTFullScreenVideoAd ad) {
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        // The loading indicator is dismissed before the null check, so it goes
                        // away even when the cached ad is null.
                        AdPlusHelper.dismissLoading(activity);
                        if (ad != null) {
                            // The one-item Observable switches to the Android main thread before
                            // showFullScreenVideoAd is called. The subscribeOn(io) step affects
                            // only where the single value is emitted.
                            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.HOME_GET_PROPS, "scenes");
                                }
                            });
                        }
                    }

                });
    }

    /**
     * A preloaded rewarded ad is ready only when one is stored and none is currently being shown.
     */
    @Override
    public boolean isReady() {
        return !rewardShowing && rewardVideoAd != null;
    }

    /**
     * Loads one native express ad and, once it renders, hands the view to
     * listener.onRenderSuccess. Unlike the banner, the caller decides where the view goes.
     */
    @Override
    public void loadNative(Activity activity, String content, final String adId, String placementId, String configJson, final @NonNull AdManager.AdListener2 listener) {
        // Same "width_height" parsing, with a 600x120 default.
        String sizeString = AliMamaConfig.getLocalizedString(activity, "ad_plus_native_size_csj");
        int expressViewWidth = 600;
        int expressViewHeight = 120;
        if (!TextUtils.isEmpty(sizeString) && sizeString.contains("_")) {
            String[] sizeStringArray = sizeString.split("_");
            expressViewWidth = Integer.parseInt(sizeStringArray[0]);
            expressViewHeight = Integer.parseInt(sizeStringArray[1]);
        }
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadNativeExpressAd(new AdSlot.Builder()
                        .setDownloadType(SpUtils.getInt(activity, "ad_plus_download_show_popup_window", 0))
                        .setCodeId(configJson) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size
                        .build(),
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        listener.onAdFailed(adId, code, message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        if (ads == null || ads.size() == 0) {
                            listener.onAdFailed(adId, -1, "NativeExpressAd size is null");
                            return;
                        }
                        // This replaces the shared expressAd, so a native load after a banner
                        // leaves only the native ad for destroy to release.
                        expressAd = ads.get(0);
                        if (expressAd == null || expressAd.getExpressAdView() == null) {
                            listener.onAdFailed(adId, -1, "NativeExpressAd size is null");
                            return;
                        }

                        listener.onAdLoaded(adId);

                        //设置dislike弹窗
                        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                listener.onAdClosed(adId);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onShow() {

                            }
                        });
                        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View v, int type) {
                                listener.onAdClicked(adId);
                            }

                            @Override
                            public void onAdDismiss() {
                                listener.onAdClosed(adId);
                            }

                            @Override
                            public void onAdShow(View v, int type) {
                                listener.onAdOpened(adId);
                            }

                            // The rendered view is passed out rather than attached here, so the
                            // caller is responsible for adding it to a layout.
                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                if (ActivityUtils.isActivityDestroyed(activity)) {
                                    return;
                                }
                                listener.onRenderSuccess(adId, view);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {

                            }
                        });
                        // The render result arrives through onRenderSuccess above, and a render
                        // failure does nothing.
                        expressAd.render();
                    }
                });
    }

    /**
     * Plays a rewarded video now, or, when showLoading is true, loads and caches one for later. A
     * cached ad is played by a later call with showLoading false through the fast path.
     */
    @Override
    public void loadRewardVideo(final Activity activity, boolean showLoading, final String rewardKey, String placementId, final String adId, final String scenes, String configJson, final @NonNull AdManager.AdListener2 listener) {
        //已加载好的激励视频直接展示
        if (!rewardShowing && rewardVideoAd != null && !showLoading) {
            // The fast path plays the stored ad at once, skips loading entirely, and marks it as
            // showing so isReady returns false.
            rewardShowing = true;
            // The show call is moved to the Android main thread through the one-item Observable,
            // the same as in the other show paths.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                }
            });
            return;
        }
        // The loading dialog call receives the showLoading flag. The load request is made either
        // way.
        AdPlusHelper.showLoadingDialog(activity, showLoading);
        // Same "width_height" parsing, with a 600x600 default.
        String sizeString = AliMamaConfig.getLocalizedString(activity, "ad_plus_reward_size_csj");
        int expressViewWidth = 600;
        int expressViewHeight = 600;
        if (!TextUtils.isEmpty(sizeString) && sizeString.contains("_")) {
            String[] sizeStringArray = sizeString.split("_");
            expressViewWidth = Integer.parseInt(sizeStringArray[0]);
            expressViewHeight = Integer.parseInt(sizeStringArray[1]);
        }
        // The request is built like the other slots, with configJson as the code id and the
        // download type from preferences.
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadRewardVideoAd(new AdSlot.Builder()
                        .setDownloadType(SpUtils.getInt(activity, "ad_plus_download_show_popup_window", 0))
                        .setCodeId(configJson) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size
                        .build(),
                new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        AdPlusHelper.dismissLoading(activity);
                        listener.onAdFailed(adId, code, message);
                    }

                    @Override
                    public void onRewardVideoCached() {

                    }

                    @Override
                    public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        // Loaded is reported before caching, so the caller can get onAdLoaded even
                        // if the video later fails with onVideoError.
                        listener.onAdLoaded(adId);
                        // Stored so isReady and the fast path can use it once caching
                        // completes.
                        rewardVideoAd = ad;
                        // The listener is attached to the stored ad, so events from a video played
                        // later through the fast path still reach the listener and rewardKey
                        // captured here.
                        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                listener.onAdOpened(adId);
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                listener.onAdClicked(adId);
                            }

                            @Override
                            public void onAdClose() {
                                listener.onAdClosed(adId);
                                // Cleared on close so the next loadRewardVideo loads a new ad
                                // instead of replaying this one.
                                rewardVideoAd = null;
                            }

                            @Override
                            public void onVideoComplete() {

                            }

                            // A playback error dismisses the loading indicator and reports failure
                            // code -1 for this adId.
                            @Override
                            public void onVideoError() {
                                AdPlusHelper.dismissLoading(activity);
                                listener.onAdFailed(adId, -1, "on video error");
                            }

                            // A reward is granted only when the SDK verifies it. The amount, name
                            // and error details are ignored, and the caller gets rewardKey back
                            // unchanged.
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                                if (rewardVerify) {
                                    listener.onReward(adId, rewardKey);
                                }
                            }

                            @Override
                            public void onSkippedVideo() {

                            }
                        });
                    }

                    // Caching completes the load, so the loading indicator is dismissed here. What
                    // follows depends on showLoading, which has the opposite meaning of a preload
                    // here.
                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ad) {
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        AdPlusHelper.dismissLoading(activity);
                        // With showLoading false, the freshly cached ad is played right away and
                        // marked as showing.
                        if (ad != null && !showLoading) {
                            rewardShowing = true;
                            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    ad.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                                }
                            });
                        } else {
                            // With showLoading true, the ad stays stored in rewardVideoAd, not
                            // showing, so isReady becomes true and the next call with showLoading
                            // false plays it.
                            rewardShowing = false;
                        }
                    }
                });
    }

    /**
     * Loads a splash ad into container, with image space sized to the screen minus the status bar
     * and logo area. The 4000 passed at the end of the call goes to the SDK together with this
     * listener.
     */
    @Override
    public void loadSplash(Activity activity, final ViewGroup container, String content, final String adId, String placementId, String configJson, final @NonNull AdManager.AdListener2 listener) {
        // The logo height comes from preferences and defaults to 0. For example, on a 1080x2340
        // screen with an 80px status bar and a 300px logo, the accepted image size is 1080x1960.
        int logoViewHeight = SpUtils.getInt(activity, "splash_logo_view_height", 0);
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadSplashAd(new AdSlot.Builder()
                        .setDownloadType(SpUtils.getInt(activity, "ad_plus_download_show_popup_window", 0))
                        .setCodeId(configJson) //广告位id
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels, activity.getApplicationContext().getResources().getDisplayMetrics().heightPixels - ScreenUtil.getStatusBarHeight(activity) - logoViewHeight)
                        .build(),
                new TTAdNative.SplashAdListener() {
                    @Override
                    @MainThread
                    public void onError(int code, String message) {
                        listener.onAdFailed(adId, code, message);
                    }

                    // A timeout is reported as an ordinary failure with code -1, so callers handle
                    // it on the same path as load errors.
                    @Override
                    @MainThread
                    public void onTimeout() {
                        listener.onAdFailed(adId, -1, "splash ad load timeout");
                    }

                    @Override
                    @MainThread
                    public void onSplashAdLoad(TTSplashAd ad) {
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }

                        // The ad is usable only if it has a splash view. Otherwise it fails with
                        // code -1 and the container is left untouched.
                        if (ad == null || ad.getSplashView() == null) {
                            listener.onAdFailed(adId, -1, "splashAd view is null");
                            return;
                        }

                        // Loaded is reported before the listeners are set and before the view is
                        // attached, so callers see onAdLoaded first, then onAdOpened once the SDK
                        // shows the ad.
                        listener.onAdLoaded(adId);

                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int i) {
                                listener.onAdClicked(adId);
                            }

                            @Override
                            public void onAdShow(View view, int i) {
                                listener.onAdOpened(adId);
                            }

                            // Both a skip and a natural finish report closed and hide the container.
                            @Override
                            public void onAdSkip() {
                                listener.onAdClosed(adId);
                                container.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdTimeOver() {
                                listener.onAdClosed(adId);
                                container.setVisibility(View.GONE);
                            }
                        });

                        // The container is made visible and cleared before the splash view is
                        // added, so only this ad's view is inside it.
                        container.setVisibility(View.VISIBLE);
                        container.removeAllViews();
                        container.addView(ad.getSplashView());
                    }
                }, 4000);
    }

    /**
     * Short name of this network, returned as the constant "CSJ".
     */
    @Override
    public String getName() {
        return "CSJ";
    }
}
