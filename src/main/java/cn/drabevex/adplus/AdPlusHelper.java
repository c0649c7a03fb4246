/*
 * Static helpers that pick an ad network for a placement and decide whether an interstitial may
 * show, reading ad settings from AliMamaConfig and call counters from SpUtils. pickWeightedAd
 * parses a weighted "TYPE:weight" list and keeps only types that have an app id configured and
 * whose SDK class loads. It then draws one type at random, and the get*Id methods resolve the unit
 * id for that type and placement. The loading-dialog helpers move their work onto the Android main
 * thread through a one-item Observable. showVipUpgradeDialog chains a dialog, a rewarded video and
 * a server report, then toasts the server's answer.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.android.user.UserVipInfoActivity;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AdPlusHelper {
    
    /**
     * Probes for one class of the named SDK with Class.forName, matching the type
     * case-insensitively. A type other than the five listed returns false, and so does any
     * Throwable while loading the class. pickWeightedAd uses this to skip networks whose SDK
     * classes are not present.
     */
    public static boolean isAdSdkAvailable(String adBaseType) {
        try {
            if ("CSJ".equalsIgnoreCase(adBaseType)) {
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                return true;
            } else if ("GDT".equalsIgnoreCase(adBaseType)) {
                Class.forName("com.qq.e.ads.splash.SplashAD");
                return true;
            } else if ("BAIDU".equalsIgnoreCase(adBaseType)) {
                Class.forName("com.baidu.mobads.sdk.api.SplashAd");
                return true;
            } else if ("SIGMOB".equalsIgnoreCase(adBaseType)) {
                Class.forName("com.sigmob.windad.WindAds");
                return true;
            } else if ("ADMOB".equalsIgnoreCase(adBaseType)) {
                Class.forName("com.google.android.gms.ads.MobileAds");
                return true;
            }
        } catch (Throwable e) {
            //不支持
        }
        return false;
    }

    // 决定是否显示插屏广告
    public static boolean shouldShowInterstitial(Context context) {
        // The empty placement selects the shared global interval, residue and counter keys in
        // shouldShowInterstitialForPlacement.
        return shouldShowInterstitialForPlacement(context, "");
    }

    // counts every call; with an interval set, only the call whose count % interval equals the residue shows
    public static boolean shouldShowInterstitialForPlacement(Context context, String placement) {
        boolean shouldShow = false;
        if (TextUtils.isEmpty(placement)) {
            int adInterval = SpUtils.getInt(context, "ad_plus_ad_interval_interstitial_ad", 0);
            int adResidue = SpUtils.getInt(context, "ad_plus_ad_interval_interstitial_ad_residue" + placement, 1);
            int adNumber = SpUtils.getInt(context, "ad_plus_ad_interval_interstitial_ad_number", 0);
            // The counter is written before the decision, so every call advances it, including
            // calls that show nothing. The value compared is the count from before this call.
            SpUtils.putInt(context, "ad_plus_ad_interval_interstitial_ad_number", adNumber + 1);
            // Example: with interval 3 and residue 1 (the default), stored counts 0, 1, 2, 3, 4
            // show only at 1 and 4. Interval 0, the default, shows every time. A residue outside
            // 0..interval-1 never matches, so with an interval set no call shows.
            shouldShow = !(adInterval > 0 && (adNumber % adInterval != adResidue));
        } else {
            // Placement-scoped keys give each placement its own interval, residue and counter,
            // separate from the global ones.
            int adInterval = SpUtils.getInt(context, "ad_plus_ad_interval_interstitial_ad_" + placement, 0);
            int adResidue = SpUtils.getInt(context, "ad_plus_ad_interval_interstitial_ad_residue_" + placement, 1);
            int adNumber = SpUtils.getInt(context, "ad_plus_ad_interval_interstitial_ad_number_" + placement, 0);
            SpUtils.putInt(context, "ad_plus_ad_interval_interstitial_ad_number_" + placement, adNumber + 1);
            shouldShow = !(adInterval > 0 && (adNumber % adInterval != adResidue));
        }
        return shouldShow;
    }

    /**
     * Runs LoadingDialogFragment.dismiss on the main thread: just(1) is subscribed on the io
     * scheduler and observed on the main thread, so callers such as SDK callbacks may call this
     * from any thread. Activities that are not EasyActivity are ignored.
     */
    public static void dismissLoading(Activity activity) {
        if (activity instanceof EasyActivity) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    LoadingDialogFragment.dismiss((EasyActivity) activity);
                }
            });
        }
    }

    /**
     * Returns the placement's own weight list if one is configured, otherwise the global
     * "ad_plus_ad_percent" value; pickWeightedAd upper-cases and parses the result.
     */
    public static String getAdPercent(Context context, String placement) {
        String adPercent = AliMamaConfig.getConfig(context, "ad_plus_ad_percent_" + placement);
        if (!TextUtils.isEmpty(adPercent)) {
            return adPercent;
        }
        return AliMamaConfig.getConfig(context, "ad_plus_ad_percent");
    }

    /**
     * Keyed by ad type, e.g. "ad_plus_app_id_SIGMOB"; an empty result makes pickWeightedAd skip
     * that type.
     */
    public static String getAppId(Context context, String adBaseType) {
        return AliMamaConfig.getConfig(context, "ad_plus_app_id_" + adBaseType);
    }

    /**
     * Tries the type-and-placement key first, then the placement-only key. For example,
     * getBannerId(ctx, "CSJ", "home") reads ad_plus_banner_id_CSJ_home, then
     * ad_plus_banner_id_home. An empty type goes straight to the placement-only key. The five
     * get*Id methods below use the same two-step lookup, each with its own prefix.
     */
    public static String getBannerId(Context context, String AdBaseType, String placement) {
        if (!TextUtils.isEmpty(AdBaseType)) {
            String adId = AliMamaConfig.getConfig(context, "ad_plus_banner_id_" + AdBaseType + "_" + placement);
            if (!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return AliMamaConfig.getConfig(context, "ad_plus_banner_id_" + placement);
    }

    public static String getInterstitialFullId(Context context, String AdBaseType, String placement) {
        if (!TextUtils.isEmpty(AdBaseType)) {
            String adId = AliMamaConfig.getConfig(context, "ad_plus_interstitial_full_id_" + AdBaseType + "_" + placement);
            if (!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return AliMamaConfig.getConfig(context, "ad_plus_interstitial_full_id_" + placement);
    }

    public static String getInterstitialId(Context context, String AdBaseType, String placement) {
        if (!TextUtils.isEmpty(AdBaseType)) {
            String adId = AliMamaConfig.getConfig(context, "ad_plus_interstitial_id_" + AdBaseType + "_" + placement);
            if (!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return AliMamaConfig.getConfig(context, "ad_plus_interstitial_id_" + placement);
    }

    public static String getNativeId(Context context, String AdBaseType, String placement) {
        if (!TextUtils.isEmpty(AdBaseType)) {
            String adId = AliMamaConfig.getConfig(context, "ad_plus_native_id_" + AdBaseType + "_" + placement);
            if (!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return AliMamaConfig.getConfig(context, "ad_plus_native_id_" + placement);
    }

    public static String getRewardId(Context context, String AdBaseType, String placement) {
        if (!TextUtils.isEmpty(AdBaseType)) {
            String adId = AliMamaConfig.getConfig(context, "ad_plus_reward_id_" + AdBaseType + "_" + placement);
            if (!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return AliMamaConfig.getConfig(context, "ad_plus_reward_id_" + placement);
    }

    public static String getSplashId(Context context, String AdBaseType, String placement) {
        if (!TextUtils.isEmpty(AdBaseType)) {
            String adId = AliMamaConfig.getConfig(context, "ad_plus_splash_id_" + AdBaseType + "_" + placement);
            if (!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return AliMamaConfig.getConfig(context, "ad_plus_splash_id_" + placement);
    }

    /**
     * Listener whose seven callbacks all do nothing, for callers that must pass an AdListener2 but
     * need no events.
     */
    public static AdManager.AdListener2 newNoOpListener() {
        return new AdManager.AdListener2() {
            @Override
            public void onAdClosed(String s) {

            }

            @Override
            public void onAdClicked(String s) {
            }

            @Override
            public void onRenderSuccess(String s, View view) {

            }

            @Override
            public void onAdOpened(String s) {
            }

            @Override
            public void onReward(String s, String adData) {
            }

            @Override
            public void onAdLoaded(String s) {

            }

            @Override
            public void onAdFailed(String s, int i, String s2) {
            }
        };
    }

    /**
     * 随机选取AdBaseType
     */
    public static String pickAd(Context context, String placement) {
        // Draws from every eligible type, with nothing excluded.
        return pickWeightedAd(context, placement, new ArrayList<>());
    }

    /**
     * Same draw with one type left out. The match is against the upper-cased names from the weight
     * list, so adBaseType must be upper-case to be excluded.
     */
    public static String pickAdExcluding(Context context, String placement, String adBaseType) {
        List<String> excludeList = new ArrayList<>();
        excludeList.add(adBaseType);
        return pickWeightedAd(context, placement, excludeList);
    }

    /**
     * Parses a list such as "CSJ:30;GDT:70" and drops excluded types, types with no app id and
     * types whose SDK is absent. It then picks one of the rest with probability proportional to
     * its weight. Returns "" when the list is empty or no positive total weight remains.
     */
    public static String pickWeightedAd(Context context, String placement, List<String> excludeList) {
        if (excludeList == null) {
            excludeList = new ArrayList<>();
        }
        // Upper-casing with Locale.US keeps type names independent of the device locale, so
        // getAppId reads keys such as ad_plus_app_id_CSJ even when the config writes csj.
        String adPercent = AdPlusHelper.getAdPercent(context, placement).toUpperCase(Locale.US);
        if (!TextUtils.isEmpty(adPercent)) {
            String[] adPercentArray = adPercent.split(";");

            List<String> validPercents = new ArrayList<>();
            List<String> valiedAdBases = new ArrayList<>();
            for (String percent : adPercentArray) {
                // Entries without ':', such as an empty piece between two ';', are discarded
                // before any number is parsed.
                if (percent.contains(":")) {
                    validPercents.add(percent);
                }
            }

            int totalWeight = 0;
            for (String percent : validPercents) {
                String[] percentArray = percent.split(":");
                String adBaseType = percentArray[0];
                if (excludeList.contains(adBaseType)) {
                    continue;
                }
                if (TextUtils.isEmpty(getAppId(context, adBaseType))) {
                    continue;
                }
                if (!isAdSdkAvailable(adBaseType)) {
                    continue;
                }
                valiedAdBases.add(percent);
                // The weight must be an integer; any other text makes Integer.parseInt throw
                // NumberFormatException out of this method.
                totalWeight += Integer.parseInt(percentArray[1]);
            }
            if (totalWeight > 0) {
                // Cumulative walk: with CSJ:30 and GDT:70 the total is 100 and random falls in
                // 0..99. Values 0..29 are below CSJ's running sum of 30, so CSJ is picked; values
                // 30..99 are below the next sum of 100, so GDT is picked.
                int random = new Random().nextInt(totalWeight);
                for (int i = 0; i < valiedAdBases.size(); i++) {
                    int weight = 0;
                    for (int j = 0; j <= i; j++) {
                        weight += Integer.parseInt(valiedAdBases.get(j).split(":")[1]);
                    }
                    if (random < weight) {
                        return valiedAdBases.get(i).split(":")[0];
                    }
                }
            }
        }
        return "";
    }


    /**
     * Shows a non-cancelable dialog whose buttons either start a rewarded video or open
     * UserVipInfoActivity. Nothing happens for a destroyed activity, when AppRemoteConfig
     * disallows ads, for a VIP user, or for an activity that is not an EasyActivity.
     */
    public static void showVipUpgradeDialog(Activity activity) {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (!AppRemoteConfig.shouldShowAd(activity)) {
            return;
        }
        if (UserSession.isVip(activity)) {
            return;
        }
        if (activity instanceof EasyActivity) {
            EasyActivity easyActivity = (EasyActivity) activity;
            AdPlusDialogFragment.dismissAdDialog(easyActivity);
            AdPlusDialogFragment vipDialog = AdPlusDialogFragment.create2();
            vipDialog.setCancelable(false);
            vipDialog.setContentId(R.string.user_vip_dialog_text).setPositiveButton(R.string.user_vip_dialog_button1, new AdPlusDialogFragment.ButtonClickListener() {
                @Override
                public void onClick2(AdPlusDialogFragment dialogFragment) {
                    // A signed-in user is required; with no user the button does nothing and no
                    // video loads.
                    if (UserSession.getUser(activity) == null) {
                        return;
                    }
                    // The extra string is handed to showRewardVideo; whatever rewardExtra onReward
                    // later receives is forwarded unchanged to RewardApi.reportReward.
                    AdManager adManager = new AdManager().setRetryOnFail(true);
                    adManager.showRewardVideo(activity, false, "rewardType=no_ad&rewardAmount=100", "", new AdManager.AdListener2() {
                        @Override
                        public void onAdClicked(String adBaseType) {

                        }

                        @Override
                        public void onAdLoaded(String adBaseType) {

                        }

                        @Override
                        public void onRenderSuccess(String adBaseType, View view) {

                        }

                        @Override
                        public void onAdOpened(String adBaseType) {

                        }

                        @Override
                        public void onAdClosed(String adBaseType) {

                        }

                        @Override
                        public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                            // A load or play failure only toasts the SDK's message; no reward is
                            // reported.
                            ToastUtils.showToastText(activity, errorMessage);
                        }

                        @Override
                        public void onReward(String adBaseType, String rewardExtra) {
                            RewardApi.reportReward(activity, adBaseType, rewardExtra, new Consumer<JsonObject>() {
                                @Override
                                public void accept(JsonObject response) throws Throwable {
                                    LogUtils.debug(GsonHelper.toJson2(response));
                                    // A null response, or one without "code", gets no toast. Code
                                    // 0 with a data object toasts the goods name, adding " x N"
                                    // only when payGoodsNum exceeds 1; e.g. name "Gold" with 2
                                    // gives 成功获取VIPGold x 2. Any other code toasts the server's
                                    // message.
                                    if (response != null && response.has("code")) {
                                        int code = GsonHelper.getInt(response, "code", -1);
                                        if (code == 0) {
                                            JsonObject data = GsonHelper.getJsonObject(response, "data");
                                            if (data != null) {
                                                String payGoodsName = GsonHelper.getString(data, "payGoodsName", "");
                                                int payGoodsNum = GsonHelper.getInt(data, "payGoodsNum", 0);
                                                ToastUtils.showToastText(activity, "成功获取VIP" + payGoodsName + (payGoodsNum > 1 ? " x " + payGoodsNum : ""));
                                            }
                                        } else {
                                            ToastUtils.showToastText(activity, GsonHelper.getString(response, "message", ""));
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }).setNegativeButton(R.string.user_vip_dialog_button2, new AdPlusDialogFragment.ButtonClickListener() {
                @Override
                public void onClick2(AdPlusDialogFragment dialogFragment) {
                    activity.startActivity(new Intent(activity, UserVipInfoActivity.class));
                }
            }).showAd(easyActivity);
        }
    }

    /**
     * Always passes loadingFlag false, so an EasyActivity gets the dialog.
     */
    public static void showLoading(Activity activity) {
        showLoadingDialog(activity, false);
    }

    /**
     * loadingFlag true suppresses the dialog entirely. Otherwise the video-loading dialog is shown
     * on the main thread, using the same just(1) hop as dismissLoading.
     */
    public static void showLoadingDialog(Activity activity, boolean loadingFlag) {
        if (!loadingFlag && activity instanceof EasyActivity) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_video_ad_loading).showIn((EasyActivity) activity);
                }
            });
        }
    }
}
