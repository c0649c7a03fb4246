/*
 * Implements the AdBase ad operations on the Google Mobile Ads SDK: anchored adaptive banners
 * placed in a caller's container, native ads rendered into a template view or shown in a blocking
 * dialog, rewarded interstitials shown as soon as they load, and rewarded ads that are either
 * shown at once or kept for a later call. Each load method reports to an AdManager.AdListener2,
 * with callbacks labelled by admobPlacementId, while the facebookPlacementId argument is what the
 * SDK receives as the ad unit id. The provider holds shared state: the latest banner view, which
 * pause, resume and destroy act on, and a pending rewarded ad with its rewardShowing flag, which
 * isReady and loadRewardVideo read. Load callbacks are small inner classes that carry the call's
 * activity, listener and ids. Those that show a full-screen ad move the show call to the main
 * thread through RxJava.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AppCompatDialog;

import cn.drabevex.adplus.gnt.GntNativeTemplateView;
import cn.drabevex.adplus.gnt.NativeTemplateStyle;
import cn.drabevex.android.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;

import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AdMobProvider extends AdBase {
    /**
     * The most recently created banner. Each loadBanner call replaces it, so pause, resume and
     * destroy reach only the latest banner.
     */
    private AdView adView;
    /**
     * A rewarded ad that has loaded but not been dismissed yet. RewardedLoadCallback.onAdLoaded
     * sets it, and a dismissal or destroy clears it.
     */
    RewardedAd rewardedAd;
    /**
     * True once a stored rewarded ad has been handed to show. Together with rewardedAd it decides
     * isReady and whether loadRewardVideo shows the stored ad or loads a new one.
     */
    boolean rewardShowing;

    /**
     * Releases the banner through the SDK. The pending rewarded ad is only dropped, which makes
     * isReady false from then on.
     */
    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    @Override
    public void init(Activity activity, String admobId, String facebookPlacementId) {
        // Initialization completion is ignored, and the load methods do not wait for it. The SDK
        // gets only the application context, not the activity.
        MobileAds.initialize(activity.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });
    }

    @Override
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadBanner(Activity activity, ViewGroup container, String admobId, String admobPlacementId, String facebookId, String facebookPlacementId, @NonNull AdManager.AdListener2 myListener) {
        int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        // The adaptive size call takes a width in dp, so the width is converted from pixels. For
        // example, 1080 px at density 2.75 gives 392.7, which is cut to 392 dp. The SDK then picks
        // a banner height for that width in the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (widthPixels / activity.getResources().getDisplayMetrics().density));
        // A fresh AdView is built with the application context on every call and overwrites the
        // field.
        adView = new AdView(activity.getApplicationContext());
        adView.setAdSize(adSize);
        // The facebookPlacementId argument is the ad unit id sent to the SDK. admobPlacementId
        // only labels the listener callbacks.
        adView.setAdUnitId(facebookPlacementId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                myListener.onAdClicked(admobPlacementId);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                myListener.onAdFailed(admobPlacementId, adError.getCode(), adError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A load that ends after the activity is destroyed is dropped without notifying
                // the listener, so a dead activity's container is never changed.
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                myListener.onAdLoaded(admobPlacementId);
                container.setVisibility(View.VISIBLE);
                // Emptying the container first means a later run of this callback for the same
                // AdView does not fail in addView because the view already has a parent. It also
                // removes anything the container held before.
                container.removeAllViews();
                container.addView(adView);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                myListener.onAdClosed(admobPlacementId);
                // Closing hides and empties the container, so the banner only comes back after
                // another loadBanner.
                container.setVisibility(View.GONE);
                container.removeAllViews();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                myListener.onAdOpened(admobPlacementId);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadInterstitial(Activity activity, String admobId, String admobPlacementId, String facebookId, String facebookPlacementId, @NonNull AdManager.AdListener2 myListener) {
        // The dialog is created before loading and is shared two ways. DialogNativeAdListener
        // fills and shows it, and the ad listener below dismisses it on click, close or failure.
        AppCompatDialog dialog = new AppCompatDialog(activity, R.style.EasyAndroid_Dialog_Translucent_BackgroundDimEnabled);
        AdLoader.Builder builder = new AdLoader.Builder(activity, facebookPlacementId);
        AdLoader adLoader = builder.forNativeAd(new DialogNativeAdListener(this, activity, myListener, admobPlacementId, dialog))
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        myListener.onAdClicked(admobPlacementId);
                        // The isShowing check limits dismissal to a dialog that was actually
                        // shown, for example not one whose load failed or whose activity was
                        // destroyed first.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        myListener.onAdClosed(admobPlacementId);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    // A failure can arrive before the dialog was ever shown, and then only the
                    // listener is told.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        myListener.onAdFailed(admobPlacementId, adError.getCode(), adError.getMessage());
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        myListener.onAdOpened(admobPlacementId);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadFullScreenInterstitial(Activity activity, String admobId, String admobUnitId, String admobPlacementId, String facebookId, String facebookPlacementId, @NonNull AdManager.AdListener2 myListener) {
        // A loading indicator covers the wait. InterstitialLoadCallback dismisses it on failure or
        // success, but not when the load lands after the activity was destroyed.
        AdPlusHelper.showLoading(activity);
        AdRequest adRequest = new AdRequest.Builder().build();
        // This path loads the rewarded interstitial format. Its earned-reward listener is empty,
        // so onReward is never called from here.
        RewardedInterstitialAd.load(activity, facebookPlacementId, adRequest, new InterstitialLoadCallback(this, activity, myListener, admobPlacementId));
    }

    @Override
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadNative(Activity activity, String template, String admobPlacementId, String facebookId, String facebookPlacementId, @NonNull AdManager.AdListener2 myListener) {
        // Each call builds its own loader, and the provider keeps no reference, so pause, resume
        // and destroy do not touch native ads.
        AdLoader adLoader = new AdLoader.Builder(activity, facebookPlacementId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        myListener.onAdLoaded(admobPlacementId);

                        GntNativeTemplateView view = new GntNativeTemplateView(activity);
                        int layoutId = 0;
                        if (!TextUtils.isEmpty(template)) {
                            // The custom layout is looked up by a name built from template and
                            // placement, lowercased with Locale.US so locale case rules cannot
                            // change it. For example, template "Card" and placement "Home" give
                            // ad_plus_native_layout_card_home. A null or empty template skips the
                            // lookup.
                            layoutId = ResourceUtils.getLayoutId(activity, ("ad_plus_native_layout_" + template + "_" + admobPlacementId).toLowerCase(Locale.US));
                        }
                        // An id of zero or less, as for an empty template, falls back to the
                        // default native template layout.
                        view.setTemplateLayout(layoutId > 0 ? layoutId : R.layout.gnt_native_template_view);
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                        view.setStyles(styles);
                        view.setNativeAd(nativeAd);
                        // The rendered view is handed to the caller, who decides where to attach
                        // it. Note that onAdLoaded was already called before this view was built.
                        myListener.onRenderSuccess(admobPlacementId, view);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        myListener.onAdClicked(admobPlacementId);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        myListener.onAdClosed(admobPlacementId);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        myListener.onAdFailed(admobPlacementId, adError.getCode(), adError.getMessage());
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        myListener.onAdOpened(admobPlacementId);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    @Override
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadRewardVideo(Activity activity, boolean autoShow, String unitId, String admobId, String admobPlacementId, String facebookId, String facebookPlacementId, @NonNull AdManager.AdListener2 myListener) {
        // a previously loaded rewarded ad is shown right away
        if (!rewardShowing && rewardedAd != null && !autoShow) {
            // The flag is set before show so isReady reports false and a repeated call cannot take
            // this path again for the same ad.
            rewardShowing = true;
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Rewards on this path use the current call's ids. Opened, closed and
                    // show-failure events still go to the RewardedContentCallback attached when
                    // the ad loaded, which holds the loading call's listener.
                    myListener.onReward(admobPlacementId, unitId);
                }
            });
            return;
        }
        AdPlusHelper.showLoadingDialog(activity, autoShow);
        AdRequest adRequest = new AdRequest.Builder().build();
        // RewardedLoadCallback stores the result on this provider. Depending on autoShow, it then
        // shows the ad or keeps it for later.
        RewardedAd.load(activity, facebookPlacementId, adRequest, new RewardedLoadCallback(this, activity, myListener, admobPlacementId, autoShow, unitId));
    }

    @Override
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadSplash(Activity activity, ViewGroup container, String admobId, String admobPlacementId, String facebookId, String facebookPlacementId, @NonNull AdManager.AdListener2 myListener) {
        // Splash ads are never loaded here. The listener always gets a failure with code -1.
        myListener.onAdFailed(admobPlacementId, -1, "admob splash ad is disable");
    }

    @Override
    public void pause() {
        // Only the banner has pause and resume handling. Native and full-screen ads are not
        // affected.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public boolean isReady() {
        // Ready only when an ad is stored and not flagged as showing. After a dismissal the field
        // is null, so this stays false until another load completes.
        return !rewardShowing && rewardedAd != null;
    }

    @Override
    public String getName() {
        return "ADMOB";
    }

    /**
     * Carries one loadRewardVideo call's arguments. In this class, provider is always the instance
     * that started the load, and its fields are written here on success.
     */
    class RewardedLoadCallback extends RewardedAdLoadCallback {
        final AdMobProvider provider;
        final Activity activity;
        final AdManager.AdListener2 listener;
        final String admobPlacementId;
        final boolean autoShow;
        final String unitId;

        RewardedLoadCallback(AdMobProvider provider, Activity activity, AdManager.AdListener2 listener, String admobPlacementId, boolean autoShow, String unitId) {
            this.provider = provider;
            this.activity = activity;
            this.listener = listener;
            this.admobPlacementId = admobPlacementId;
            this.autoShow = autoShow;
            this.unitId = unitId;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            AdPlusHelper.dismissLoading(activity);
            listener.onAdFailed(admobPlacementId, adError.getCode(), adError.getMessage());
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            super.onAdLoaded(ad);
            // If the activity was destroyed during loading, the ad is not stored, the listener is
            // not told, and dismissLoading is not called.
            if (ActivityUtils.isActivityDestroyed(activity)) {
                return;
            }
            AdPlusHelper.dismissLoading(activity);
            listener.onAdLoaded(admobPlacementId);

            // Storing the ad replaces any earlier one. It happens before the show decision, so an
            // ad that is not shown now waits for a later loadRewardVideo.
            provider.rewardedAd = ad;
            provider.rewardedAd.setFullScreenContentCallback(new RewardedContentCallback(this));
            // rewardedAd was just set to a non-null ad, so autoShow alone decides the outcome. If
            // true, the ad is kept with rewardShowing false, so isReady turns true. If false, the
            // ad is flagged as showing and shown now.
            if (AdMobProvider.this.rewardedAd == null || autoShow) {
                provider.rewardShowing = false;
                return;
            }

            provider.rewardShowing = true;
            // The single emitted item is observed on the main thread, so show runs as a separate
            // main-thread step after this callback, not from inside it.
            Observable.just(1).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RewardedShowConsumer(this));
        }
    }

    /**
     * Reports the stored rewarded ad's full-screen events to the listener of the call that loaded
     * it.
     */
    class RewardedContentCallback extends FullScreenContentCallback {
        final RewardedLoadCallback loadCallback;

        RewardedContentCallback(RewardedLoadCallback loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            loadCallback.listener.onAdClosed(loadCallback.admobPlacementId);
            // Clearing the stored ad on dismissal makes isReady false and keeps loadRewardVideo's
            // direct path from showing an ad that was already used.
            loadCallback.provider.rewardedAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // A failed show also dismisses the loading indicator, since the show can come straight
            // after loading.
            AdPlusHelper.dismissLoading(loadCallback.activity);
            loadCallback.listener.onAdFailed(loadCallback.admobPlacementId, adError.getCode(), adError.getMessage());
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            loadCallback.listener.onAdOpened(loadCallback.admobPlacementId);
        }
    }

    class RewardedShowConsumer implements Consumer<Integer> {
        final RewardedLoadCallback loadCallback;

        RewardedShowConsumer(RewardedLoadCallback loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public void accept(Integer integer) throws Throwable {
            // The provider's field is read when this runs rather than keeping the loaded ad. If
            // destroy cleared it in the meantime, nothing is shown.
            RewardedAd ad = loadCallback.provider.rewardedAd;
            if (ad == null) {
                return;
            }
            ad.show(loadCallback.activity, new RewardedGrantListener(this));
        }

        class RewardedGrantListener implements OnUserEarnedRewardListener {
            final RewardedShowConsumer consumer;

            RewardedGrantListener(RewardedShowConsumer consumer) {
                this.consumer = consumer;
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Rewards carry the placement and unitId of the loadRewardVideo call that loaded
                // this ad.
                consumer.loadCallback.listener.onReward(consumer.loadCallback.admobPlacementId, consumer.loadCallback.unitId);
            }
        }
    }

    /**
     * Handles the load started by loadFullScreenInterstitial. The ad is shown as soon as it loads
     * and is never stored on the provider.
     */
    class InterstitialLoadCallback extends RewardedInterstitialAdLoadCallback {
        final AdMobProvider provider;

        final Activity activity;
        final AdManager.AdListener2 listener;
        final String admobPlacementId;

        InterstitialLoadCallback(AdMobProvider provider, Activity activity, AdManager.AdListener2 listener, String admobPlacementId) {
            this.provider = provider;
            this.activity = activity;
            this.listener = listener;
            this.admobPlacementId = admobPlacementId;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            AdPlusHelper.dismissLoading(activity);
            listener.onAdFailed(admobPlacementId, adError.getCode(), adError.getMessage());
        }

        @Override
        public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
            super.onAdLoaded(ad);
            if (ActivityUtils.isActivityDestroyed(activity)) {
                return;
            }
            AdPlusHelper.dismissLoading(activity);
            listener.onAdLoaded(admobPlacementId);
            // The content callback is attached before show is scheduled, so opened, closed and
            // show-failure events all reach the listener.
            ad.setFullScreenContentCallback(new InterstitialContentCallback(this));
            // This uses the same main-thread move as the rewarded path, but the consumer holds the
            // loaded ad itself instead of reading a field.
            Observable.just(1).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new InterstitialShowConsumer(this, ad));
        }
    }

    class InterstitialContentCallback extends FullScreenContentCallback {
        final InterstitialLoadCallback loadCallback;

        InterstitialContentCallback(InterstitialLoadCallback loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Unlike the rewarded path, there is no provider state to clear, since only the show
            // consumer holds this ad.
            loadCallback.listener.onAdClosed(loadCallback.admobPlacementId);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            AdPlusHelper.dismissLoading(loadCallback.activity);
            loadCallback.listener.onAdFailed(loadCallback.admobPlacementId, adError.getCode(), adError.getMessage());
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            loadCallback.listener.onAdOpened(loadCallback.admobPlacementId);
        }
    }

    class InterstitialShowConsumer implements Consumer<Integer> {
        final InterstitialLoadCallback loadCallback;
        final RewardedInterstitialAd ad;

        InterstitialShowConsumer(InterstitialLoadCallback loadCallback, RewardedInterstitialAd ad) {
            this.loadCallback = loadCallback;
            this.ad = ad;
        }

        @Override
        public void accept(Integer integer) throws Throwable {
            ad.show(loadCallback.activity, new InterstitialRewardListener(this));
        }

        class InterstitialRewardListener implements OnUserEarnedRewardListener {
            final InterstitialShowConsumer consumer;

            InterstitialRewardListener(InterstitialShowConsumer consumer) {
                this.consumer = consumer;
            }

            /**
             * Earned rewards are ignored on this path, so full-screen interstitials never trigger
             * the listener's onReward.
             */
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

            }
        }
    }

    /**
     * Shows a loaded native ad as an interstitial inside the dialog created by loadInterstitial.
     */
    class DialogNativeAdListener implements NativeAd.OnNativeAdLoadedListener {
        final AdMobProvider provider;
        final Activity activity;
        final AdManager.AdListener2 listener;
        final String admobPlacementId;
        final AppCompatDialog dialog;

        DialogNativeAdListener(AdMobProvider provider, Activity activity, AdManager.AdListener2 listener, String admobPlacementId, AppCompatDialog dialog) {
            this.provider = provider;
            this.activity = activity;
            this.listener = listener;
            this.admobPlacementId = admobPlacementId;
            this.dialog = dialog;
        }

        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
            // If the activity was destroyed during loading, the dialog is never filled or shown
            // and no callback is made.
            if (ActivityUtils.isActivityDestroyed(activity)) {
                return;
            }
            listener.onAdLoaded(admobPlacementId);

            GntNativeTemplateView view = new GntNativeTemplateView(activity);
            // Always uses the fixed interstitial template, unlike loadNative, which can choose a
            // layout per template and placement.
            view.setTemplateLayout(R.layout.gnt_interstitial_template_view);
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withBackgroundColor(new ColorDrawable(Color.WHITE)).build();
            view.setStyles(styles);
            view.setNativeAd(nativeAd);

            dialog.setContentView(view);
            // The back key and outside taps cannot close the dialog. It closes only through the
            // gnt_del view or through the loader's click, close or failure callbacks.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

            // Binds the close handler to the view with id gnt_del inside the template view shown
            // in the dialog.
            ViewBinder.setOnClickListener(view, R.id.gnt_del, new DialogCloseListener(this));
        }

        class DialogCloseListener implements View.OnClickListener {
            final DialogNativeAdListener nativeListener;

            DialogCloseListener(DialogNativeAdListener nativeListener) {
                this.nativeListener = nativeListener;
            }


            @Override
            public void onClick(View v) {
                // Reports the close before dismissing. The isShowing check stops a second tap from
                // dismissing an already closed dialog.
                nativeListener.listener.onAdClosed(nativeListener.admobPlacementId);
                if (nativeListener.dialog.isShowing()) {
                    nativeListener.dialog.dismiss();
                }
            }
        }
    }
}
