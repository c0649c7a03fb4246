/*
 * Chooses an ad network for each banner, interstitial, full-screen interstitial, native,
 * reward-video or splash request, checks whether the request may run, and loads it through a
 * platform adapter. Each public showX overload picks a type by weight from a config key, skipping
 * excludedTypes, then looks up the app id and unit id for that type and hands them to the matching
 * showXAd method. That method stores the caller's listener in the callback field, runs its guards,
 * builds or reuses adBase through createAdBase, and calls init and then the load method. The
 * listener it passes records an analytics event, logs, and forwards each event to callback. On a
 * failure with retryOnFail set, the failed type is added to excludedTypes and the showX overload
 * runs again, so each retry picks from a smaller set; the setters are chained before a show call,
 * and pause, resume and destroy act on whichever adapter the last show call created.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import cn.drabevex.android.user.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    /**
     * These type names are matched case-insensitively in createAdBase and returned exactly as
     * written by getAdType, while excludedTypes is checked with exact equals, so an excluded "csj"
     * does not exclude "CSJ".
     */
    public static final String CSJ_TYPE = "CSJ";
    public static final String GDT_TYPE = "GDT";
    public static final String BAIDU_TYPE = "BAIDU";
    public static final String SIGMOB_TYPE = "SIGMOB";
    public static final String ADMOB_TYPE = "ADMOB";

    /**
     * Adapter for the most recent request that reached creation; each such show call overwrites
     * it, even with null. pause, resume, destroy and getAdType read it, and showRewardVideo reads
     * it to reuse an adapter that is ready.
     */
    protected AdBase adBase;
    /**
     * Types skipped by the weighted pick and rejected by isExcluded. Retries append to it and
     * nothing in this class removes entries, so exclusions carry over to later show calls of every
     * ad kind on the same manager.
     */
    protected List<String> excludedTypes = new ArrayList<>();
    /**
     * Default false, so log() writes nothing unless setDebug(true) was called.
     */
    protected boolean debugEnabled = false;
    /**
     * When true, closing a banner, interstitial or native ad opens the VIP upgrade dialog; the
     * full-screen, reward and splash close handlers do not read it.
     */
    protected boolean closeOnAdClosed = true;
    /**
     * When true, each failure at or after the exclusion check retries with the failed type
     * excluded; the VIP, parent-view, destroyed-activity, remote-config, empty-type and interval
     * guards return without retrying.
     */
    protected boolean retryOnFail = true;
    /**
     * When true, VIP users get an immediate onAdFailed for banner, interstitial, full-screen,
     * native and splash requests; the reward-video path never checks it.
     */
    protected boolean skipForVip = true;
    /**
     * Listener of the latest show call, set to a no-op listener when the caller passes null. The
     * wrapping listeners read this field when an event arrives, so a newer show call on the same
     * manager sends the events of an earlier load to the newer listener.
     */
    protected AdListener2 callback;

    /**
     * Maps a type name, ignoring case, to an adapter, but only when AdPlusHelper reports that
     * network's SDK available. If adBase already is an instance of that adapter class it is
     * returned as is: with adBase a CsjAd and the name "csj", the same CsjAd comes back. Unknown
     * names, null, or an unavailable SDK give null. The field is not assigned here; callers store
     * the result.
     */
    public AdBase createAdBase(String adTypeName) {
        if (CSJ_TYPE.equalsIgnoreCase(adTypeName) && AdPlusHelper.isAdSdkAvailable(adTypeName)) {
            if (adBase instanceof CsjAd) return adBase;
            return new CsjAd();
        }
        if (GDT_TYPE.equalsIgnoreCase(adTypeName) && AdPlusHelper.isAdSdkAvailable(adTypeName)) {
            if (adBase instanceof GdtAdPlatform) return adBase;
            return new GdtAdPlatform();
        }
        if (BAIDU_TYPE.equalsIgnoreCase(adTypeName) && AdPlusHelper.isAdSdkAvailable(adTypeName)) {
            if (adBase instanceof BaiduAdPlatform) return adBase;
            return new BaiduAdPlatform();
        }
        if (SIGMOB_TYPE.equalsIgnoreCase(adTypeName) && AdPlusHelper.isAdSdkAvailable(adTypeName)) {
            if (adBase instanceof SigmobAdapter) return adBase;
            return new SigmobAdapter();
        }
        if (ADMOB_TYPE.equalsIgnoreCase(adTypeName) && AdPlusHelper.isAdSdkAvailable(adTypeName)) {
            if (adBase instanceof AdMobProvider) return adBase;
            return new AdMobProvider();
        }
        return null;
    }

    /**
     * Forwards to the current adapter and does nothing while no show call has created one.
     */
    public void pause() {
        if (adBase != null) {
            adBase.pause();
        }
    }

    /**
     * Counterpart of pause on the same adapter; does nothing while adBase is null.
     */
    public void resume() {
        if (adBase != null) {
            adBase.resume();
        }
    }

    /**
     * Setters return this so they can be chained ahead of a show call.
     */
    public AdManager setRetryOnFail(boolean retryOnFail) {
        this.retryOnFail = retryOnFail;
        return this;
    }

    /**
     * Retries triggered from adapter callbacks read the flags when they run, so changing a flag
     * also affects retries of a load still in progress.
     */
    public AdManager setSkipForVip(boolean skipForVip) {
        this.skipForVip = skipForVip;
        return this;
    }

    /**
     * Null before the first show call that reaches creation, and null again after one whose type
     * had no adapter.
     */
    public AdBase getAdBase() {
        return adBase;
    }

    /**
     * Reverse of createAdBase: maps the adapter's class back to its constant, and gives "" when
     * adBase is null or of none of the listed classes.
     */
    public String getAdType() {
        if (adBase != null && adBase instanceof CsjAd) {
            return CSJ_TYPE;
        }
        if (adBase != null && adBase instanceof GdtAdPlatform) {
            return GDT_TYPE;
        }
        if (adBase != null && adBase instanceof BaiduAdPlatform) {
            return BAIDU_TYPE;
        }
        if (adBase != null && adBase instanceof SigmobAdapter) {
            return SIGMOB_TYPE;
        }
        if (adBase != null && adBase instanceof AdMobProvider) {
            return ADMOB_TYPE;
        }
        return "";
    }

    /**
     * Affects only log(); analytics events are recorded whether or not debug is on.
     */
    public AdManager setDebug(boolean debug) {
        this.debugEnabled = debug;
        return this;
    }

    /**
     * Every guard exit and every forwarded listener event in this class logs through here.
     */
    public void log(String message) {
        if (debugEnabled) {
            LogUtils.debug(message);
        }
    }

    /**
     * Releases only the current adapter. The field is not cleared afterwards, so getAdBase and
     * getAdType still report the destroyed adapter.
     */
    public void destroy() {
        if (adBase != null) {
            adBase.destroy();
        }
    }

    public AdManager setCloseOnAdClosed(boolean closeOnAdClosed) {
        this.closeOnAdClosed = closeOnAdClosed;
        return this;
    }

    /**
     * Appends each given type once; a null or empty array leaves the list unchanged, and types
     * already present are skipped, so repeated retries of one type do not grow the list. Returns
     * this so a retry can chain straight into the next show call.
     */
    public AdManager addExcludedTypes(String... excludeTypes) {
        if (excludeTypes != null && excludeTypes.length > 0) {
            for (String exclude : excludeTypes) {
                if (excludedTypes != null && !excludedTypes.contains(exclude)) {
                    excludedTypes.add(exclude);
                }
            }
        }
        return this;
    }

    /**
     * Case-sensitive match against excludedTypes; null or empty types count as not excluded, so
     * they reach the empty-type guard in the show methods instead.
     */
    public boolean isExcluded(String adType) {
        if (!TextUtils.isEmpty(adType) && excludedTypes != null && excludedTypes.contains(adType)) {
            return true;
        }
        return false;
    }

    // 展示横幅
    public void showBanner(final Activity activity, final ViewGroup parentView, final AdListener2 callback) {
        // Overload with an empty placement id, which the unit-id lookup and the adapter receive as
        // given.
        showBanner(activity, parentView, "", callback);
    }

    // 展示横幅
    public void showBanner(final Activity activity, final ViewGroup parentView, String placementId, final AdListener2 callback) {
        // The pick under "banner_ad" receives excludedTypes, so each retry draws from the
        // remaining networks; the app id and unit id are then looked up for whichever type came
        // out.
        String adType = AdPlusHelper.pickWeightedAd(activity, "banner_ad", excludedTypes);
        String appId = AdPlusHelper.getAppId(activity, adType);
        String unitId = AdPlusHelper.getBannerId(activity, placementId, adType);
        showBannerAd(activity, parentView, placementId, adType, appId, unitId, callback);
    }

    /**
     * Runs the banner guards in a fixed order and stops at the first one that fails, reporting it
     * once through onAdFailed with code -1. Because of this order a VIP user is rejected even when
     * parentView is null. It can also be called directly with a chosen type and ids, which skips
     * the weighted pick.
     */
    public void showBannerAd(final Activity activity, final ViewGroup parentView, String placementId, final String adType, String appId, String unitId, final AdListener2 callback) {
        // Null becomes a no-op listener so every guard below can call this.callback without a null
        // check.
        this.callback = callback == null ? AdPlusHelper.newNoOpListener() : callback;

        // Reads the user state only when skipForVip is set; this exit does not retry, because the
        // same check would reject any other network.
        if (skipForVip && UserSession.isVip(activity)) {
            log("user is vip " + adType);
            this.callback.onAdFailed(adType, -1, "user is vip");
            return;
        }

        // A banner needs a container; this guard and the next three also return without retrying.
        if (parentView == null) {
            log("parent view is null " + adType);
            this.callback.onAdFailed(adType, -1, "parent view is null");
            return;
        }

        if (ActivityUtils.isActivityDestroyed(activity)) {
            log("activity is destroyed " + adType);
            this.callback.onAdFailed(adType, -1, "activity is destroyed");
            return;
        }

        // Remote config can switch ads off for the whole app; the request ends here before any
        // adapter is created.
        if(!AppRemoteConfig.shouldShowAd(activity)){
            log("show ad is 0 " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }

        // An empty type ends the request without an adapter and without a retry, so a retry chain
        // stops here once the pick returns nothing.
        if (TextUtils.isEmpty(adType)) {
            log("adBaseType is null " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }


        // Reached when a caller passes an excluded type directly. With retryOnFail the type is
        // added again (no effect for a duplicate) and showBanner picks among the others, on the
        // same call stack.
        if (isExcluded(adType)) {
            log("is in exclude list " + adType);
            this.callback.onAdFailed(adType, -1, "is exclude list");
            if (retryOnFail) {
                log("ready to retry " + adType);
                addExcludedTypes(adType).showBanner(activity, parentView, placementId, this.callback);
            }
            return;
        }

        // Reuses the existing adapter when it already has this type; otherwise the field is
        // replaced.
        this.adBase = createAdBase(adType);
        // A missing adapter or an empty unit id both count as a failed type. Example: the pick
        // gives "GDT" but no banner id is set for it; the caller gets onAdFailed("GDT", -1, ...),
        // GDT joins excludedTypes, and showBanner picks again, so one request can report several
        // failures before an onAdLoaded.
        if (this.adBase == null || TextUtils.isEmpty(unitId)) {
            log("adBase is null or unitId is null " + adType);
            this.callback.onAdFailed(adType, -1, "adBase is null or unitId is null");
            if (retryOnFail) {
                log("ready to retry " + adType);
                addExcludedTypes(adType).showBanner(activity, parentView, placementId, this.callback);
            }
            return;
        }

        if (this.adBase != null && !TextUtils.isEmpty(unitId)) {
            // init runs with the app id before every load, including when createAdBase returned
            // the existing adapter.
            this.adBase.init(activity, adType, appId);
            // The wrapper records an analytics event tagged with the type, logs it, and passes
            // each event to the callback field as it stands when the event arrives.
            this.adBase.loadBanner(activity, parentView, placementId, adType, appId, unitId, new AdListener2() {
                @Override
                public void onAdClicked(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLICKED", adType);
                    log("onAdClicked " + adType);
                    AdManager.this.callback.onAdClicked(adType);

                }

                @Override
                public void onAdLoaded(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_LOADED", adType);
                    log("onAdLoaded " + adType);
                    AdManager.this.callback.onAdLoaded(adType);
                }

                @Override
                public void onReward(String adType, String rewardType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_REWARD", adType);
                    log("onReward " + adType);
                    AdManager.this.callback.onReward(adType, rewardType);
                }

                @Override
                public void onAdFailed(String adType, int errorCode, String errorMsg) {
                    // The failure tag joins type and code with an underscore: type "CSJ" and code
                    // 3 give "CSJ_3".
                    UmengHelper.onEventWithTag(activity, "ON_AD_FAILED", adType + "_" + errorCode);
                    log("onAdFailed " + adType + " " + errorCode + " " + errorMsg);
                    AdManager.this.callback.onAdFailed(adType, errorCode, errorMsg);
                    // Excludes the type the adapter reported and runs the whole banner flow again,
                    // guards included, after the caller has already been told of this failure.
                    if (retryOnFail) {
                        log("ready to retry " + adType);
                        addExcludedTypes(adType).showBanner(activity, parentView, placementId, AdManager.this.callback);
                    }
                }

                @Override
                public void onRenderSuccess(String adType, View view) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_RENDER_SUCCESS", adType);
                    log("onRenderSuccess " + adType);
                    AdManager.this.callback.onRenderSuccess(adType, view);
                }

                @Override
                public void onAdOpened(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_OPENED", adType);
                    log("onAdOpened " + adType);
                    AdManager.this.callback.onAdOpened(adType);
                }

                @Override
                public void onAdClosed(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLOSED", adType);
                    log("onAdClosed " + adType);
                    AdManager.this.callback.onAdClosed(adType);
                    // Unless closeOnAdClosed was cleared, closing a banner opens the VIP upgrade
                    // dialog after the caller's onAdClosed.
                    if (closeOnAdClosed) {
                        AdPlusHelper.showVipUpgradeDialog(activity);
                    }
                }
            });
        }
    }

    // 展示插屏
    public void showInterstitial(final Activity activity, final AdListener2 callback) {
        // Empty placement id; the interval check and the unit-id lookup both use it.
        showInterstitial(activity, "", callback);
    }

    // 展示插屏
    public void showInterstitial(final Activity activity, String placementId, final AdListener2 callback) {
        // Same selection as the banner path, but with "interstitial_ad" weights and the unit id
        // from getInterstitialId.
        String adType = AdPlusHelper.pickWeightedAd(activity, "interstitial_ad", excludedTypes);
        String appId = AdPlusHelper.getAppId(activity, adType);
        String unitId = AdPlusHelper.getInterstitialId(activity, placementId, adType);
        showInterstitialAd(activity, placementId, adType, appId, unitId, callback);
    }

    /**
     * Unlike the banner flow, it needs no container, and the placement-interval check runs first,
     * ahead of the VIP check.
     */
    public void showInterstitialAd(final Activity activity, String placementId, final String adType, String appId, String unitId, final AdListener2 callback) {
        this.callback = callback == null ? AdPlusHelper.newNoOpListener() : callback;

        // A failed pacing check ends the request before any other guard runs and without a retry.
        if (!AdPlusHelper.shouldShowInterstitialForPlacement(activity, placementId)) {
            log("check interstitial interval fail " + adType);
            this.callback.onAdFailed(adType, -1, "check interstitial interval fail");
            return;
        }

        if (skipForVip && UserSession.isVip(activity)) {
            log("user is vip " + adType);
            this.callback.onAdFailed(adType, -1, "user is vip");
            return;
        }

        if (ActivityUtils.isActivityDestroyed(activity)) {
            log("activity is destroyed " + adType);
            this.callback.onAdFailed(adType, -1, "activity is destroyed");
            return;
        }

        if(!AppRemoteConfig.shouldShowAd(activity)){
            log("show ad is 0 " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }

        if (TextUtils.isEmpty(adType)) {
            log("adBaseType is null " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }

        // A retry re-enters showInterstitial, which runs the interval check again for the same
        // placement before the next network is tried.
        if (isExcluded(adType)) {
            log("is in exclude list " + adType);
            this.callback.onAdFailed(adType, -1, "is exclude list");
            if (retryOnFail) {
                log("ready to retry " + adType);
                addExcludedTypes(adType).showInterstitial(activity, placementId, this.callback);
            }
            return;
        }

        this.adBase = createAdBase(adType);
        // Same failure rule as the banner path: a null adapter or an empty unit id excludes the
        // type and, with retryOnFail, triggers a new pick.
        if (this.adBase == null || TextUtils.isEmpty(unitId)) {
            log("adBase is null or unitId is null " + adType);
            this.callback.onAdFailed(adType, -1, "adBase is null or unitId is null");
            if (retryOnFail) {
                log("ready to retry " + adType);
                addExcludedTypes(adType).showInterstitial(activity, placementId, this.callback);
            }
            return;
        }

        if (this.adBase != null && !TextUtils.isEmpty(unitId)) {
            this.adBase.init(activity, adType, appId);
            // Only the load call and the retry target differ from the banner wrapper.
            this.adBase.loadInterstitial(activity, placementId, adType, appId, unitId, new AdListener2() {
                @Override
                public void onAdClicked(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLICKED", adType);
                    log("onAdClicked " + adType);
                    AdManager.this.callback.onAdClicked(adType);

                }

                @Override
                public void onAdLoaded(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_LOADED", adType);
                    log("onAdLoaded " + adType);
                    AdManager.this.callback.onAdLoaded(adType);
                }

                @Override
                public void onReward(String adType, String rewardType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_REWARD", adType);
                    log("onReward " + adType);
                    AdManager.this.callback.onReward(adType, rewardType);
                }

                @Override
                public void onAdFailed(String adType, int errorCode, String errorMsg) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_FAILED", adType + "_" + errorCode);
                    log("onAdFailed " + adType + " " + errorCode + " " + errorMsg);
                    AdManager.this.callback.onAdFailed(adType, errorCode, errorMsg);
                    // The retry keeps the placement id and passes the current callback field.
                    if (retryOnFail) {
                        log("ready to retry " + adType);
                        addExcludedTypes(adType).showInterstitial(activity, placementId, AdManager.this.callback);
                    }
                }

                @Override
                public void onRenderSuccess(String adType, View view) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_RENDER_SUCCESS", adType);
                    log("onRenderSuccess " + adType);
                    AdManager.this.callback.onRenderSuccess(adType, view);
                }

                @Override
                public void onAdOpened(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_OPENED", adType);
                    log("onAdOpened " + adType);
                    AdManager.this.callback.onAdOpened(adType);
                }

                @Override
                public void onAdClosed(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLOSED", adType);
                    log("onAdClosed " + adType);
                    AdManager.this.callback.onAdClosed(adType);
                    // Closing an interstitial also opens the VIP upgrade dialog when
                    // closeOnAdClosed is set.
                    if (closeOnAdClosed) {
                        AdPlusHelper.showVipUpgradeDialog(activity);
                    }
                }
            });
        }
    }

    // 展示全屏插屏
    public void showFullScreenInterstitial(final Activity activity, final String placementId, final AdListener2 callback) {
        // Passes an empty placeId, so with this overload the interval check and the unit-id lookup
        // both get "", while placementId reaches only the adapter.
        showFullScreenInterstitial(activity, placementId, "", callback);
    }

    // 展示全屏插屏
    public void showFullScreenInterstitial(final Activity activity, final String placementId, String placeId, final AdListener2 callback) {
        // Weights come from "interstitial_full_ad", and the unit id from getInterstitialFullId
        // keyed by placeId, not placementId.
        String adType = AdPlusHelper.pickWeightedAd(activity, "interstitial_full_ad", excludedTypes);
        String appId = AdPlusHelper.getAppId(activity, adType);
        String unitId = AdPlusHelper.getInterstitialFullId(activity, placeId, adType);
        showFullScreenInterstitialAd(activity, placementId, placeId, adType, appId, unitId, callback);
    }

    /**
     * Takes two ids: placeId drives the interval check and was used for the unit id, while
     * placementId goes to the adapter and is passed unchanged to retries.
     */
    public void showFullScreenInterstitialAd(final Activity activity, final String placementId, String placeId, final String adType, String appId, String unitId, final AdListener2 callback) {
        this.callback = callback == null ? AdPlusHelper.newNoOpListener() : callback;

        // The interval check is keyed by placeId here, whereas the plain interstitial keys it by
        // placementId.
        if (!AdPlusHelper.shouldShowInterstitialForPlacement(activity, placeId)) {
            log("check interstitial interval fail " + adType);
            this.callback.onAdFailed(adType, -1, "check interstitial interval fail");
            return;
        }

        if (skipForVip && UserSession.isVip(activity)) {
            log("user is vip " + adType);
            this.callback.onAdFailed(adType, -1, "user is vip");
            return;
        }

        if (ActivityUtils.isActivityDestroyed(activity)) {
            log("activity is destroyed " + adType);
            this.callback.onAdFailed(adType, -1, "activity is destroyed");
            return;
        }

        if(!AppRemoteConfig.shouldShowAd(activity)){
            log("show ad is 0 " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }

        if (TextUtils.isEmpty(adType)) {
            log("adBaseType is null " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }

        if (isExcluded(adType)) {
            log("is in exclude list " + adType);
            this.callback.onAdFailed(adType, -1, "is exclude list");
            if (retryOnFail) {
                log("ready to retry " + adType);
                // The retry passes both ids so the next attempt looks up the same full-screen slot
                // on another network.
                addExcludedTypes(adType).showFullScreenInterstitial(activity, placementId, placeId, this.callback);
            }
            return;
        }

        this.adBase = createAdBase(adType);

        // If the type had no adapter, the field is now null, so pause and resume do nothing until
        // a later request creates one.
        if (this.adBase == null || TextUtils.isEmpty(unitId)) {
            log("adBase is null or unitId is null " + adType);
            this.callback.onAdFailed(adType, -1, "adBase is null or unitId is null");
            if (retryOnFail) {
                log("ready to retry " + adType);
                addExcludedTypes(adType).showFullScreenInterstitial(activity, placementId, placeId, this.callback);
            }
            return;
        }

        if (this.adBase != null && !TextUtils.isEmpty(unitId)) {
            this.adBase.init(activity, adType, appId);
            // loadFullScreenInterstitial receives both ids; the wrapper forwards events the same
            // way the others do.
            this.adBase.loadFullScreenInterstitial(activity, placementId, placeId, adType, appId, unitId, new AdListener2() {
                @Override
                public void onAdClicked(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLICKED", adType);
                    log("onAdClicked " + adType);
                    AdManager.this.callback.onAdClicked(adType);

                }

                @Override
                public void onAdLoaded(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_LOADED", adType);
                    log("onAdLoaded " + adType);
                    AdManager.this.callback.onAdLoaded(adType);
                }

                @Override
                public void onReward(String adType, String rewardType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_REWARD", adType);
                    log("onReward " + adType);
                    AdManager.this.callback.onReward(adType, rewardType);
                }

                @Override
                public void onAdFailed(String adType, int errorCode, String errorMsg) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_FAILED", adType + "_" + errorCode);
                    log("onAdFailed " + adType + " " + errorCode + " " + errorMsg);
                    AdManager.this.callback.onAdFailed(adType, errorCode, errorMsg);
                    if (retryOnFail) {
                        log("ready to retry " + adType);
                        // Excludes the reported type and retries with both ids unchanged.
                        addExcludedTypes(adType).showFullScreenInterstitial(activity, placementId, placeId, AdManager.this.callback);
                    }
                }

                @Override
                public void onRenderSuccess(String adType, View view) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_RENDER_SUCCESS", adType);
                    log("onRenderSuccess " + adType);
                    AdManager.this.callback.onRenderSuccess(adType, view);
                }

                @Override
                public void onAdOpened(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_OPENED", adType);
                    log("onAdOpened " + adType);
                    AdManager.this.callback.onAdOpened(adType);
                }

                @Override
                public void onAdClosed(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLOSED", adType);
                    log("onAdClosed " + adType);
                    AdManager.this.callback.onAdClosed(adType);
                }
            });
        }
    }

    // 展示信息流
    public void showNative(final Activity activity, final AdListener2 callback) {
        // Overload with an empty placement id.
        showNative(activity, "", callback);
    }

    // 展示信息流
    public void showNative(final Activity activity, String placementId, final AdListener2 callback) {
        // Uses "native_ad" weights and getNativeId for the unit id.
        String adType = AdPlusHelper.pickWeightedAd(activity, "native_ad", excludedTypes);
        String appId = AdPlusHelper.getAppId(activity, adType);
        String unitId = AdPlusHelper.getNativeId(activity, placementId, adType);
        showNativeAd(activity, placementId, adType, appId, unitId, callback);
    }

    /**
     * Native requests take no container and have no interval check, so the VIP check runs first;
     * otherwise the flow matches the banner path.
     */
    public void showNativeAd(final Activity activity, String placementId, final String adType, String appId, String unitId, final AdListener2 callback) {
        this.callback = callback == null ? AdPlusHelper.newNoOpListener() : callback;

        if (skipForVip && UserSession.isVip(activity)) {
            log("user is vip " + adType);
            this.callback.onAdFailed(adType, -1, "user is vip");
            return;
        }

        if (ActivityUtils.isActivityDestroyed(activity)) {
            log("activity is destroyed " + adType);
            this.callback.onAdFailed(adType, -1, "activity is destroyed");
            return;
        }

        if(!AppRemoteConfig.shouldShowAd(activity)){
            log("show ad is 0 " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }

        if (TextUtils.isEmpty(adType)) {
            log("adBaseType is null " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }


        // Excluded types are retried through showNative with the same placement id.
        if (isExcluded(adType)) {
            log("is in exclude list " + adType);
            this.callback.onAdFailed(adType, -1, "is exclude list");
            if (retryOnFail) {
                log("ready to retry " + adType);
                addExcludedTypes(adType).showNative(activity, placementId, this.callback);
            }
            return;
        }

        this.adBase = createAdBase(adType);
        // An empty unit id for the picked network fails that network without calling init or load.
        if (this.adBase == null || TextUtils.isEmpty(unitId)) {
            log("adBase is null or unitId is null " + adType);
            this.callback.onAdFailed(adType, -1, "adBase is null or unitId is null");
            if (retryOnFail) {
                log("ready to retry " + adType);
                addExcludedTypes(adType).showNative(activity, placementId, this.callback);
            }
            return;
        }

        if (this.adBase != null && !TextUtils.isEmpty(unitId)) {
            this.adBase.init(activity, adType, appId);
            // No container is passed to loadNative; a view the adapter reports through
            // onRenderSuccess is forwarded to the caller unchanged.
            this.adBase.loadNative(activity, placementId, adType, appId, unitId, new AdListener2() {
                @Override
                public void onAdClicked(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLICKED", adType);
                    log("onAdClicked " + adType);
                    AdManager.this.callback.onAdClicked(adType);
                }

                @Override
                public void onAdLoaded(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_LOADED", adType);
                    log("onAdLoaded " + adType);
                    AdManager.this.callback.onAdLoaded(adType);
                }

                @Override
                public void onReward(String adType, String rewardType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_REWARD", adType);
                    log("onReward " + adType);
                    AdManager.this.callback.onReward(adType, rewardType);
                }

                @Override
                public void onAdFailed(String adType, int errorCode, String errorMsg) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_FAILED", adType + "_" + errorCode);
                    log("onAdFailed " + adType + " " + errorCode + " " + errorMsg);
                    AdManager.this.callback.onAdFailed(adType, errorCode, errorMsg);
                    if (retryOnFail) {
                        log("ready to retry " + adType);
                        // The retry excludes the reported type and re-enters showNative.
                        addExcludedTypes(adType).showNative(activity, placementId, AdManager.this.callback);
                    }
                }

                @Override
                public void onRenderSuccess(String adType, View view) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_RENDER_SUCCESS", adType);
                    log("onRenderSuccess " + adType);
                    AdManager.this.callback.onRenderSuccess(adType, view);
                }

                @Override
                public void onAdOpened(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_OPENED", adType);
                    log("onAdOpened " + adType);
                    AdManager.this.callback.onAdOpened(adType);
                }

                @Override
                public void onAdClosed(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLOSED", adType);
                    log("onAdClosed " + adType);
                    AdManager.this.callback.onAdClosed(adType);
                    // Closing a native ad opens the VIP upgrade dialog when closeOnAdClosed is
                    // set.
                    if (closeOnAdClosed) {
                        AdPlusHelper.showVipUpgradeDialog(activity);
                    }
                }
            });
        }
    }

    // 请求激励视频广告
    public void showRewardVideo(final Activity activity, String placementId, AdListener2 callback) {
        // Uses oneKey false and an empty placeId, so the unit id is looked up for "" while
        // placementId is only passed along.
        showRewardVideo(activity, false, placementId, "", callback);
    }

    // 请求激励视频广告
    public void showRewardVideo(final Activity activity, boolean oneKey, final String placementId, String placeId, final AdListener2 callback) {
        // A reward ad that is ready (e.g. preloaded) keeps its own platform by reusing
        // adBase.getName(), unless that type is already excluded. Otherwise a type is picked by
        // weight from "reward_ad", skipping excluded types.
        String adType = adBase != null && adBase.isReady() && !isExcluded(adBase.getName()) ? adBase.getName() : AdPlusHelper.pickWeightedAd(activity, "reward_ad", excludedTypes);
        // The app id and unit id follow whichever type was chosen, either the reused one or the
        // picked one.
        String appId = AdPlusHelper.getAppId(activity, adType);
        String unitId = AdPlusHelper.getRewardId(activity, placeId, adType);
        showRewardVideoAd(activity, oneKey, placementId, placeId, adType, appId, unitId, callback);
    }

    /**
     * Has no VIP check and no container, so only the destroyed-activity, remote-config and
     * empty-type guards run before the exclusion check; skipForVip has no effect on reward video.
     */
    public void showRewardVideoAd(final Activity activity, boolean oneKey, final String placementId, String placeId, final String adType, String appId, String unitId, final AdListener2 callback) {
        this.callback = callback == null ? AdPlusHelper.newNoOpListener() : callback;

        if (ActivityUtils.isActivityDestroyed(activity)) {
            log("activity is destroyed " + adType);
            this.callback.onAdFailed(adType, -1, "activity is destroyed");
            return;
        }

        if(!AppRemoteConfig.shouldShowAd(activity)){
            log("show ad is 0 " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }

        if (TextUtils.isEmpty(adType)) {
            log("adBaseType is null " + adType);
            this.callback.onAdFailed(adType, -1, "show ad is 0");
            return;
        }


        // A retry goes through showRewardVideo, which reuses a ready adapter only if its type is
        // not excluded, so the failed network is not chosen again that way.
        if (isExcluded(adType)) {
            log("is in exclude list " + adType);
            this.callback.onAdFailed(adType, -1, "is exclude list");
            if (retryOnFail) {
                log("ready to retry " + adType);
                addExcludedTypes(adType).showRewardVideo(activity, oneKey, placementId, placeId, this.callback);
            }
            return;
        }

        // If adBase already has this type, createAdBase returns that same instance, so the adapter
        // found ready in showRewardVideo is the one that gets the load call below.
        this.adBase = createAdBase(adType);

        if (this.adBase == null || TextUtils.isEmpty(unitId)) {
            log("adBase is null or unitId is null " + adType);
            this.callback.onAdFailed(adType, -1, "adBase is null or unitId is null");
            if (retryOnFail) {
                log("ready to retry " + adType);
                addExcludedTypes(adType).showRewardVideo(activity, oneKey, placementId, placeId, this.callback);
            }
            return;
        }

        if (this.adBase != null && !TextUtils.isEmpty(unitId)) {
            this.adBase.init(activity, adType, appId);
            // oneKey and both ids pass to loadRewardVideo unchanged.
            this.adBase.loadRewardVideo(activity, oneKey, placementId, placeId, adType, appId, unitId, new AdListener2() {
                @Override
                public void onAdClicked(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLICKED", adType);
                    log("onAdClicked " + adType);
                    AdManager.this.callback.onAdClicked(adType);
                }

                @Override
                public void onAdLoaded(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_LOADED", adType);
                    log("onAdLoaded " + adType);
                    AdManager.this.callback.onAdLoaded(adType);
                }

                @Override
                public void onReward(String adType, String rewardType) {
                    // The analytics tag carries only the type; rewardType reaches the caller but
                    // is not recorded.
                    UmengHelper.onEventWithTag(activity, "ON_AD_REWARD", adType);
                    log("onReward " + adType);
                    AdManager.this.callback.onReward(adType, rewardType);
                }

                @Override
                public void onAdFailed(String adType, int errorCode, String errorMsg) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_FAILED", adType + "_" + errorCode);
                    log("onAdFailed " + adType + " " + errorCode + " " + errorMsg);
                    AdManager.this.callback.onAdFailed(adType, errorCode, errorMsg);
                    if (retryOnFail) {
                        log("ready to retry " + adType);
                        // The retry keeps oneKey and both ids.
                        addExcludedTypes(adType).showRewardVideo(activity, oneKey, placementId, placeId, AdManager.this.callback);
                    }
                }

                @Override
                public void onRenderSuccess(String adType, View view) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_RENDER_SUCCESS", adType);
                    log("onRenderSuccess " + adType);
                    AdManager.this.callback.onRenderSuccess(adType, view);
                }

                @Override
                public void onAdOpened(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_OPENED", adType);
                    log("onAdOpened " + adType);
                    AdManager.this.callback.onAdOpened(adType);
                }

                @Override
                public void onAdClosed(String adType) {
                    // Closing a reward video only forwards the event, with no VIP dialog.
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLOSED", adType);
                    log("onAdClosed " + adType);
                    AdManager.this.callback.onAdClosed(adType);
                }
            });
        }
    }

    // 展示闪屏广告
    public void showSplash(final Activity activity, final ViewGroup parentView, AdListener2 callback) {
        // Overload with an empty placement id.
        showSplash(activity, parentView, "", callback);
    }

    // 展示闪屏广告
    public void showSplash(final Activity activity, final ViewGroup parentView, String placementId, AdListener2 callback) {
        // Uses "splash_ad" weights and getSplashId for the unit id.
        String adType = AdPlusHelper.pickWeightedAd(activity, "splash_ad", excludedTypes);
        String appId = AdPlusHelper.getAppId(activity, adType);
        String unitId = AdPlusHelper.getSplashId(activity, placementId, adType);
        showSplashAd(activity, parentView, placementId, adType, appId, unitId, callback);
    }

    /**
     * Same guard order as the banner path; the type parameter is named adBaseType here, and the
     * VIP exit reports the text "user is svip".
     */
    public void showSplashAd(final Activity activity, final ViewGroup parentView, String placementId, final String adBaseType, String appId, String unitId, final AdListener2 callback) {
        this.callback = callback == null ? AdPlusHelper.newNoOpListener() : callback;

        if (skipForVip && UserSession.isVip(activity)) {
            log("user is svip " + adBaseType);
            this.callback.onAdFailed(adBaseType, -1, "user is svip");
            return;
        }

        // Like the banner, a splash needs a container, and a null one ends the request without a
        // retry.
        if (parentView == null) {
            log("parent view is null " + adBaseType);
            this.callback.onAdFailed(adBaseType, -1, "parent view is null");
            return;
        }

        if (ActivityUtils.isActivityDestroyed(activity)) {
            log("activity is destroyed " + adBaseType);
            this.callback.onAdFailed(adBaseType, -1, "activity is destroyed");
            return;
        }

        if(!AppRemoteConfig.shouldShowAd(activity)){
            log("show ad is 0 " + adBaseType);
            this.callback.onAdFailed(adBaseType, -1, "show ad is 0");
            return;
        }

        if (TextUtils.isEmpty(adBaseType)) {
            log("adBaseType is null " + adBaseType);
            this.callback.onAdFailed(adBaseType, -1, "show ad is 0");
            return;
        }

        if (isExcluded(adBaseType)) {
            log("is in exclude list " + adBaseType);
            this.callback.onAdFailed(adBaseType, -1, "is exclude list");
            if (retryOnFail) {
                log("ready to retry " + adBaseType);
                // The retry excludes the type and re-enters showSplash with the same container and
                // placement id.
                addExcludedTypes(adBaseType).showSplash(activity, parentView, placementId, this.callback);
            }
            return;
        }

        // As in the other flows, the field is overwritten here even when no adapter exists for the
        // type.
        this.adBase = createAdBase(adBaseType);

        if (this.adBase == null || TextUtils.isEmpty(unitId)) {
            log("adBase is null or unitId is null " + adBaseType);
            this.callback.onAdFailed(adBaseType, -1, "adBase is null or unitId is null");
            if (retryOnFail) {
                log("ready to retry " + adBaseType);
                addExcludedTypes(adBaseType).showSplash(activity, parentView, placementId, this.callback);
            }
            return;
        }

        if (this.adBase != null && !TextUtils.isEmpty(unitId)) {
            this.adBase.init(activity, adBaseType, appId);
            // loadSplash receives parentView along with the ids and the forwarding wrapper.
            this.adBase.loadSplash(activity, parentView, placementId, adBaseType, appId, unitId, new AdListener2() {
                @Override
                public void onAdClicked(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLICKED", adType);
                    log("onAdClicked " + adType);
                    AdManager.this.callback.onAdClicked(adType);
                }

                @Override
                public void onAdLoaded(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_LOADED", adType);
                    log("onAdLoaded " + adType);
                    AdManager.this.callback.onAdLoaded(adType);
                }

                @Override
                public void onReward(String adType, String rewardType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_REWARD", adType);
                    log("onReward " + adType);
                    AdManager.this.callback.onReward(adType, rewardType);
                }

                @Override
                public void onAdFailed(String adType, int errorCode, String errorMsg) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_FAILED", adType + "_" + errorCode);
                    log("onAdFailed " + adType + " " + errorCode + " " + errorMsg);
                    AdManager.this.callback.onAdFailed(adType, errorCode, errorMsg);
                    if (retryOnFail) {
                        log("ready to retry " + adType);
                        // On an adapter failure, the reported type is excluded and the splash flow
                        // runs again, guards included.
                        addExcludedTypes(adType).showSplash(activity, parentView, placementId, AdManager.this.callback);
                    }
                }

                @Override
                public void onRenderSuccess(String adType, View view) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_RENDER_SUCCESS", adType);
                    log("onRenderSuccess " + adType);
                    AdManager.this.callback.onRenderSuccess(adType, view);
                }

                @Override
                public void onAdOpened(String adType) {
                    UmengHelper.onEventWithTag(activity, "ON_AD_OPENED", adType);
                    log("onAdOpened " + adType);
                    AdManager.this.callback.onAdOpened(adType);
                }

                @Override
                public void onAdClosed(String adType) {
                    // Closing a splash only forwards the event; closeOnAdClosed is not read here.
                    UmengHelper.onEventWithTag(activity, "ON_AD_CLOSED", adType);
                    log("onAdClosed " + adType);
                    AdManager.this.callback.onAdClosed(adType);
                }
            });
        }
    }

    /**
     * Listener contract used by callers of the show methods and by adapters reporting back to this
     * class; the first argument of every method is the ad type string. The guards in this class
     * pass -1 to onAdFailed, while adapter failures pass their own code through.
     */
    public interface AdListener2 {
        void onAdClicked(String type); // 点击

        void onAdLoaded(String type); // 加载成功

        void onReward(String type, String info); // 奖励

        void onAdFailed(String type, int errorCode, String errorMessage); // 失败

        void onRenderSuccess(String type, View view); // 渲染成功

        void onAdOpened(String type); // 打开

        void onAdClosed(String type); // 关闭
    }
}
