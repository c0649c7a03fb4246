/*
 * Runs an app's splash screen: on first launch, or after the stored agreement version rises, it
 * asks the user to accept the agreement and policy, then starts analytics, share and push SDKs,
 * requests any configured permissions, and starts the splash. The splash shows cached logo and
 * image art, then runs three background jobs (version check, token login, preload fetch) that each
 * set a flag. A one-second ticker opens the subclass's main screen once a minimum time has passed,
 * the activity is resumed, and all flags are set or the device is offline. After preloads arrive,
 * remote config picks a splash ad or a static image, and a loaded ad extends the minimum time.
 */
package com.dalviria.easyandroid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.startup.init.StartupInitializer;
import cn.drabevex.adplus.AdManager;
import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaGoodsUtils;
import cn.drabevex.android.common.SignatureUtils;
import cn.drabevex.android.preload.PreloadLoader;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.android.user.UserApi;
import cn.drabevex.android.user.UserSession;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.device.PackageUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.oppo.OppoPushUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Abstract base for splash screens. Subclasses supply the main-screen intent and hooks for preload
 * results and version upgrades, while this class drives consent, permissions, timing and
 * navigation.
 */
public abstract class EasySplashActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Handle for the repeating one-second ticker, kept so the ticker can be disposed once
     * navigation happens or the activity is destroyed.
     */
    protected Disposable splashDisposable;

    /**
     * Seconds counted by the ticker since the splash started. It is reset to 0 before each
     * startSplash call so that the minimum time is measured from that point.
     */
    protected int elapsedSeconds;
    /**
     * Earliest second at which the ticker may leave; onAdLoaded raises it to give a loaded ad four
     * more seconds on screen.
     */
    protected int minSplashSeconds = 4;
    /**
     * Set in onResume and cleared in onPause, so the ticker never navigates while the screen is in
     * the background; it proceeds on a later tick once resumed.
     */
    protected boolean resumed;
    /**
     * Readiness flags set by the version check, the token login and the preload callback; the
     * ticker needs all three unless the network is down.
     */
    protected boolean versionChecked;
    protected boolean userLoaded;
    protected boolean preloadDone;

    @Override
    public void initData() {
        // The dialog is shown when the required agreement version (default 1) exceeds the accepted
        // one (default 0). For example, a fresh install compares 1 > 0 and shows it, while after
        // agreeing both are 1 and the else branch runs; raising the required value to 2 would show
        // it again.
        if (SpUtils.getInt(this, "policy_agreement_vercode", 1) > SpUtils.getInt(this, "policy_agreement_allow_vercode", 0)) {
            int actionColor = R.color.easy_action_color;
            SpanBuilder spanBuilder = new SpanBuilder(HtmlUtils.fromHtml(this, SpUtils.getLocalizedString(this, "policy_agreement_dialog_tips", getString(R.string.user_login_policy_dialog_message))))
                    .append(getString(R.string.user_login_policy_dialog_agree_tips))
                    .appendSpans(getString(R.string.about_agreement), new ForegroundColorSpan(ContextCompat.getColor(this, actionColor)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // The agreement link opens the configured URL as a "url" action; the
                            // policy link below does the same with its own key.
                            EasyTypeAction.execute(EasySplashActivity.this, getString(R.string.about_agreement), "url", AliMamaConfig.getConfig(EasySplashActivity.this, "url_agreement"));
                        }
                    })
                    .append(getString(R.string.user_login_policy_agreement_tips_and))
                    .appendSpans(getString(R.string.about_policy), new ForegroundColorSpan(ContextCompat.getColor(this, actionColor)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            EasyTypeAction.execute(EasySplashActivity.this, getString(R.string.about_policy), "url", AliMamaConfig.getConfig(EasySplashActivity.this, "url_policy"));
                        }
                    });
            // The dialog cannot be cancelled, so the user must pick a button; declining finishes
            // the activity and nothing else is started.
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(spanBuilder)
                    .positiveButton(R.string.user_login_policy_dialog_agree, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment alert, int which) {
                            // Stores the current required version as accepted, which is what makes
                            // the else branch run on later launches.
                            SpUtils.putInt(EasySplashActivity.this, "policy_agreement_allow_vercode", SpUtils.getInt(EasySplashActivity.this, "policy_agreement_vercode", 1));
                            // These SDKs start only after the user agrees. On later launches the
                            // dialog is skipped and the else branch below starts them.
                            UmengHelper.initUmeng(getApplicationContext());
                            SocialShareHelper.initPlatformConfig(getApplicationContext());
                            UmengPushUtils.registerPush(getApplicationContext());
                            OppoPushUtils.register(getApplicationContext());
                            checkRequiredPermissions();
                        }
                    })
                    .negativeButton(R.string.user_login_policy_dialog_not_agree, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment alert, int which) {
                            finish();
                        }
                    })
                    .cancelable(false)
                    .show(EasySplashActivity.this);
        } else {
            // 已同意过隐私政策：每次启动都初始化这些SDK
            UmengHelper.initUmeng(getApplicationContext());
            SocialShareHelper.initPlatformConfig(getApplicationContext());
            UmengPushUtils.registerPush(getApplicationContext());
            OppoPushUtils.register(getApplicationContext());
            checkRequiredPermissions();
        }
    }


    @Override
    public void initStatusBar() {
        // Applies a black bar color; the meaning of the two boolean flags is defined by
        // EasyActivity.
        super.applyBarColor(true, true, Color.BLACK);
    }

    public void checkRequiredPermissions() {
        // The required permissions are stored as one semicolon-separated string; for example "a;b"
        // splits into two entries. An empty value skips the request entirely.
        String needPermission = SpUtils.getString2(EasySplashActivity.this, "app_required_permission", "");
        if (TextUtils.isEmpty(needPermission)) {
            elapsedSeconds = 0;
            startSplash();
        } else {
            String[] permissions = needPermission.split(";");
            // Every grant and deny callback in both listeners starts the splash, so the permission
            // outcome never blocks launch. Each resets elapsedSeconds first so the timer starts
            // from the end of the prompt.
            PermissionHelper.request(this).setPermissions(permissions).requestWith(new PermissionHelper.PermissionResultListener() {
                @Override
                public void onGranted(int requestCode, String[] permissions) {
                    elapsedSeconds = 0;
                    startSplash();
                }

                @Override
                public void onDenied(int requestCode, String[] permissions) {
                    elapsedSeconds = 0;
                    startSplash();
                }
            }, new PermissionHelper.PermissionRequestCallback() {
                @Override
                public void onGranted(int requestCode, String[] permissions) {
                    elapsedSeconds = 0;
                    startSplash();
                }

                @Override
                public void onDenied(int requestCode, String[] permissions) {
                    elapsedSeconds = 0;
                    startSplash();
                }
            });
        }
    }

    public void startSplash() {
        // Shows logo and image from cached config right away so the screen is not blank while
        // preloads load; both are loaded again after the preload result arrives.
        loadSplashLogo();
        loadSplashImage();
        if (!TextUtils.isEmpty(AliMamaGoodsUtils.getToolKey(this))) {
            // Sends the tool key as a cookie on the server URL, but only when one is stored.
            EasyHttpCookie.setCookie(this, AppRemoteConfig.getServerUrl(this), "toolKey", AliMamaGoodsUtils.getToolKey(this));
        }
        // Counts launches that reach the splash, stored under "app_open_times".
        SpUtils.putInt(this, "app_open_times", SpUtils.getInt(this, "app_open_times", 0) + 1);
        // Ticker: each pass sleeps one second on an io thread and emits the incremented count, and
        // repeat() resubscribes endlessly; results are handled on the main thread until disposed.
        splashDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> get() throws Throwable {
                Thread.sleep(1000);
                return Observable.just((int) ++elapsedSeconds);
            }
        }).subscribeOn(Schedulers.io())
                .repeat()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer second) throws Throwable {
                        // With the default minimum of 4, the screen leaves at the first tick of 4
                        // or more where the activity is resumed, not destroyed, and either all
                        // three readiness flags are set or there is no network connection.
                        if (second >= minSplashSeconds && resumed && ((versionChecked && userLoaded && preloadDone) || !NetworkUtils.isConnected(EasySplashActivity.this)) && !ActivityUtils.isActivityDestroyed(EasySplashActivity.this)) {
                            // CLEAR_TOP keeps a single main screen on the stack; the ticker is
                            // then disposed so it cannot launch the main screen a second time.
                            startActivity(getMainIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            overrideTransition(R.anim.easy_fade_in, R.anim.easy_hold);
                            finish();
                            if (splashDisposable != null && !splashDisposable.isDisposed()) {
                                splashDisposable.dispose();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // If the ticker fails, the main screen is opened anyway unless the
                        // activity is already destroyed.
                        if (!ActivityUtils.isActivityDestroyed(EasySplashActivity.this)) {
                            startActivity(getMainIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            overrideTransition(R.anim.easy_fade_in, R.anim.easy_hold);
                            if (splashDisposable != null && !splashDisposable.isDisposed()) {
                                splashDisposable.dispose();
                            }
                        }
                    }
                });

        Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer i) throws Throwable {
                // The last version code is stored as a string and parsed; if parsing throws, the
                // error consumer still marks the check as done. onVersionUpgrade runs here on an
                // io thread, only when the stored code is lower than the installed one.
                long lastVersionCode = Integer.parseInt(SpUtils.getString2(EasySplashActivity.this, "last_ver_code", "0"));
                long thisVersionCode = PackageUtil.getVersionCode(EasySplashActivity.this);
                if (lastVersionCode < thisVersionCode) {
                    onVersionUpgrade(lastVersionCode, thisVersionCode);
                }
                return i;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Throwable {
                // Both the success and the error consumer set the flag, so a failed check does not
                // hold up the ticker.
                versionChecked = true;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                versionChecked = true;
            }
        });

        // StartupInitializer gets a null second argument here. It runs before the first request,
        // whose common params need the time-zone data it loads.
        StartupInitializer.init(this, null);
        // userLoaded is set only inside this callback, before the result is passed to UserSession;
        // until the callback runs, the ticker waits unless the device is offline.
        UserApi.tokenLogin(this, new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                userLoaded = true;
                UserSession.handleLoginResult(EasySplashActivity.this, jsonObject, "TOKEN", false);
            }
        });
        PreloadLoader.loadPreloads(this, new Consumer<ListResult<Preload>>() {
            @Override
            public void accept(ListResult<Preload> result) throws Throwable {
                // Marks preloads done, then reloads the logo, since the preload may have refreshed
                // the cached logo config.
                preloadDone = true;
                loadSplashLogo();
                if (AppRemoteConfig.shouldShowAd(EasySplashActivity.this)) {
                    ViewBinder.setVisible(EasySplashActivity.this, R.id.splash_ad_layout, true);
                    ViewBinder.setVisible(EasySplashActivity.this, R.id.splash_image, false);
                    // Saves the logo's measured height, or 0 when it is not visible, under
                    // "splash_logo_view_height" before the ad is requested.
                    if (ViewBinder.findView(EasySplashActivity.this, R.id.splash_logo).getVisibility() == View.VISIBLE) {
                        SpUtils.putInt(EasySplashActivity.this, "splash_logo_view_height", ViewBinder.findView(EasySplashActivity.this, R.id.splash_logo).getMeasuredHeight());
                    } else {
                        SpUtils.putInt(EasySplashActivity.this, "splash_logo_view_height", 0);
                    }
                    // In the ad branch the static image is hidden and the ad fills
                    // splash_ad_layout; otherwise the image is shown and loaded again from the
                    // refreshed config.
                    showSplashAd();
                } else {
                    ViewBinder.setVisible(EasySplashActivity.this, R.id.splash_ad_layout, false);
                    ViewBinder.setVisible(EasySplashActivity.this, R.id.splash_image, true);
                    loadSplashImage();
                }

                // The subclass hook runs after the layout has been chosen, on whatever thread
                // PreloadLoader uses for its callback.
                onPreloadResult(result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps so one tap cannot launch the main screen twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.splash_image) {
            // A tap on the image leaves only when a splash type and action are stored; the four
            // values are passed as extras for the main screen to act on, and the missing title or
            // args default to empty strings.
            if (!ActivityUtils.isActivityDestroyed(this) && !TextUtils.isEmpty(SpUtils.getString2(this, "splash_type", "")) && !TextUtils.isEmpty(SpUtils.getString2(this, "splash_action", ""))) {
                startActivity(getMainIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("splash_title", SpUtils.getString2(this, "splash_title", ""))
                        .putExtra("splash_type", SpUtils.getString2(this, "splash_type", ""))
                        .putExtra("splash_action", SpUtils.getString2(this, "splash_action", ""))
                        .putExtra("splash_args", SpUtils.getString2(this, "splash_args", "")));
                overrideTransition(R.anim.easy_fade_in, R.anim.easy_hold);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 已在运行的任务被带到前台时不再重复显示启动页
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            overrideTransition(R.anim.easy_hold, R.anim.easy_hold);
            return;
        }
        // 签名校验
        String signature = SignatureUtils.getSignatureSha1(this);
        String signature1 = AliMamaConfig.getConfig(this, "app_signature");
        // Release builds finish unless the signing certificate's SHA-1 equals the decrypted
        // configured value; debuggable builds skip the check. A mismatch finishes before
        // setContentView, so no layout is inflated.
        if (!PackageUtils.isAppDebuggable(this) && !TextUtils.equals(signature, EasyJinUtils.aesDecrypt(signature1))) {
            finish();
            return;
        }
        setContentView(R.layout.splash_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker so it cannot run after the activity is destroyed.
        if (splashDisposable != null && !splashDisposable.isDisposed()) {
            splashDisposable.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        // The flag is set before super.onResume, so it is already true for the next ticker pass.
        resumed = true;
        super.onResume();
    }

    public void showSplashAd() {
        // Loads the splash ad into splash_ad_layout; only the loaded and closed callbacks affect
        // navigation.
        new AdManager().showSplash(this, (ViewGroup) ViewBinder.findView(this, R.id.splash_ad_layout), new AdManager.AdListener2() {
            @Override
            public void onAdLoaded(String type) {
                // Gives the ad four more seconds from now; for example, a load at second 2 moves
                // the exit from second 4 to second 6.
                minSplashSeconds = elapsedSeconds + 4;
            }

            @Override
            public void onAdOpened(String type) {

            }

            @Override
            public void onAdClicked(String type) {

            }

            @Override
            public void onReward(String type, String msg) {

            }

            @Override
            public void onAdClosed(String type) {
                // Closing the ad opens the main screen directly, without waiting for the ticker
                // conditions, unless the ticker has opened it already.
                if (!ActivityUtils.isActivityDestroyed(EasySplashActivity.this)) {
                    startActivity(getMainIntent());
                    finish();
                }
            }

            @Override
            public void onAdFailed(String type, int statusCode, String errorMessage) {

            }

            @Override
            public void onRenderSuccess(String type, View adView) {

            }
        });
    }

    public void loadSplashImage() {
        // A channel-specific key overrides the default; for a channel "x" the key is
        // "splash_image_x". A network URL is loaded center-cropped and made clickable; an empty
        // value falls back to a bundled drawable named "splash_image" that cannot be clicked;
        // anything else clears the image.
        ImageView splashImage = ((ImageView) ViewBinder.findView(this, R.id.splash_image));
        if (splashImage != null) {
            String defSplashImage = SpUtils.getString2(this, "splash_image", "");
            String channelSplashImage = SpUtils.getString2(this, "splash_image_" + PackageUtil.getMetaDataValue(this, "UMENG_CHANNEL"), "");
            if (!TextUtils.isEmpty(channelSplashImage)) {
                defSplashImage = channelSplashImage;
            }
            if (!TextUtils.isEmpty(defSplashImage) && URLUtil.isNetworkUrl(defSplashImage)) {
                splashImage.setOnClickListener(this);
                GlideLoader.with(this)
                        .loadString(defSplashImage)
                        .applyOptions(RequestOptions.centerCropTransform())
                        .into(splashImage);
            } else if (TextUtils.isEmpty(defSplashImage) && ResourceUtils.getDrawableId(this, "splash_image") > 0) {
                splashImage.setOnClickListener(null);
                GlideLoader.with(this)
                        .loadResource(ResourceUtils.getDrawableId(this, "splash_image"))
                        .applyOptions(RequestOptions.centerCropTransform())
                        .into(splashImage);
            } else {
                splashImage.setOnClickListener(null);
                splashImage.setImageDrawable(null);
            }
        }
    }

    public void loadSplashLogo() {
        // Uses the same lookup as loadSplashImage with "splash_logo" keys, but fits the logo
        // inside the view and hides the view with GONE when no logo is found, which changes the
        // height saved before an ad is shown.
        ImageView splashImage = ((ImageView) ViewBinder.findView(this, R.id.splash_logo));
        if (splashImage != null) {
            String defSplashImage = SpUtils.getString2(this, "splash_logo", "");
            String channelSplashImage = SpUtils.getString2(this, "splash_logo_" + PackageUtil.getMetaDataValue(this, "UMENG_CHANNEL"), "");
            if (!TextUtils.isEmpty(channelSplashImage)) {
                defSplashImage = channelSplashImage;
            }
            if (!TextUtils.isEmpty(defSplashImage) && URLUtil.isNetworkUrl(defSplashImage)) {
                splashImage.setVisibility(View.VISIBLE);
                GlideLoader.with(this)
                        .loadString(defSplashImage)
                        .applyOptions(RequestOptions.fitCenterTransform())
                        .into(splashImage);
            } else if (TextUtils.isEmpty(defSplashImage) && ResourceUtils.getDrawableId(this, "splash_logo") > 0) {
                splashImage.setVisibility(View.VISIBLE);
                GlideLoader.with(this)
                        .loadResource(ResourceUtils.getDrawableId(this, "splash_logo"))
                        .applyOptions(RequestOptions.fitCenterTransform())
                        .into(splashImage);
            } else {
                splashImage.setVisibility(View.GONE);
                splashImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Intent for the main screen, requested each time the splash leaves; callers add flags and
     * extras to the returned intent.
     */
    public abstract Intent getMainIntent();

    public abstract void onPreloadResult(ListResult<Preload> result);

    /**
     * Receives the stored and installed version codes when the stored one is lower; it is called
     * off the main thread.
     */
    public abstract void onVersionUpgrade(long lastVersionCode, long thisVersionCode);
}
