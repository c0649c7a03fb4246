/*
 * Runs the app's main screen. initData reads values from SpUtils storage and remote config to
 * embed a web page, show a floating home button and show one startup popup: a scheduled home
 * dialog or a notification prompt. It then runs a splash action from the launch intent, starts
 * background cache cleanup, publishes dynamic shortcuts, and closes the screen when the signing
 * certificate does not match the configured one. The popupShown field keeps the two popups from
 * both appearing. onResume handles one-shot restart and QQ-config flags, and onKeyDown turns the
 * back key into a review invite, an exit-ad dialog or a press-again prompt; onBackPressed does the
 * animated finish.
 */
package com.dalviria.easyandroid.ui;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.collection.SimpleArrayMap;

import cn.drabevex.adplus.AdPlusDialogFragment;
import cn.drabevex.android.R;
import cn.drabevex.android.autoupdate.AppUpdateChecker;
import cn.drabevex.android.common.SignatureUtils;
import cn.drabevex.android.notification.NotificationApi;
import cn.drabevex.android.push.PushTopicApi;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.umeng.socialize.PlatformConfig;
import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.EasyWebFragment;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.AppMarketUtil;
import com.dalviria.easyandroid.device.NotificationUtil;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.device.PackageUtils;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.EasyTypeDialogFragment;
import com.dalviria.easyandroid.dialog.EasyTypeImageDialogFragment;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;
import com.dalviria.easyandroid.view.squareview.SquareImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EasyMainActivity extends ShareTokenActivity {

    /**
     * Set once a startup popup is shown, so a later popup check in initData is skipped; it stays
     * true for the life of this activity instance.
     */
    protected boolean popupShown = false;
    /**
     * Nothing in this class sets this to true; being protected, a subclass can enable it to route
     * the back key through the exit-ad dialog.
     */
    protected boolean exitAdEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }

    /**
     * Each block below reads its own stored keys and runs only when they are present, so blank or
     * missing values simply skip that feature.
     */
    @Override
    public void initData() {
        SocialShareHelper.initPlatformConfig(this.getApplicationContext());
        // The version code is stored as a string, because putString2 is used, with "" prepended to
        // force the conversion.
        SpUtils.putString2(this, "last_ver_code", "" + PackageUtil.getVersionCode(this));
        // A throwaway WebView is created only to read the device's default user-agent string.
        SpUtils.putString2(this, "user_agent", "" + new WebView(this).getSettings().getUserAgentString());

        UmengPushUtils.enablePush(getApplicationContext(), null);
        PushTopicApi.subscribeTopic(this, "brand", null);
        AppUpdateChecker.checkUpdate(this, false);

        // A positive id from ResourceUtils means a view named home_magic_layout exists in the
        // app's resources. The URL must also be an http or https address before a fragment is put
        // in.
        if (!TextUtils.isEmpty(SpUtils.getString2(this, "home_magic_url", "")) && ResourceUtils.getViewId(this, "home_magic_layout") > 0) {
            String url = SpUtils.getString2(this, "home_magic_url", "");
            int id = ResourceUtils.getViewId(this, "home_magic_layout");
            View v = ViewBinder.findView(this, id);
            if (v != null && URLUtil.isNetworkUrl(url)) {
                if (v.getVisibility() != View.VISIBLE && v instanceof ViewGroup) {
                    // commitNowAllowingStateLoss runs the replace at once and does not throw if
                    // the activity state was already saved. The fragment goes in only when the
                    // container is a ViewGroup that is not yet visible.
                    getSupportFragmentManager().beginTransaction().replace(id, new EasyWebFragment().putArgument("url", url)).commitNowAllowingStateLoss();
                }
            }
        }
        File rootDir = new File(CacheDir.getFileDir(this));
        // listFiles returns null when the path is not a readable directory, so a missing,
        // unreadable or empty files dir all count as "no local content" and load the fixed home
        // page instead.
        if ((!rootDir.exists() || rootDir.listFiles() == null || rootDir.listFiles().length <= 0) && ResourceUtils.getViewId(this, "home_magic_layout") > 0) {
            int id = ResourceUtils.getViewId(this, "home_magic_layout");
            View v = ViewBinder.findView(this, id);
            if (v != null && URLUtil.isNetworkUrl("https://home.example")) {
                if (v.getVisibility() != View.VISIBLE && v instanceof ViewGroup) {
                    getSupportFragmentManager().beginTransaction().replace(id, new EasyWebFragment().putArgument("url", "https://home.example")).commitNowAllowingStateLoss();
                }
            }
        }

        // The button needs both a type and an action plus a home_button_image view. The image URL
        // itself may be empty and is passed to Glide as-is.
        if (!TextUtils.isEmpty(SpUtils.getString2(this, "home_button_type", "")) && !TextUtils.isEmpty(SpUtils.getString2(this, "home_button_action", "")) && ResourceUtils.getViewId(this, "home_button_image") > 0) {
            String imgurl = SpUtils.getString2(this, "home_button_img", "");
            SquareImageView buttonImage = ViewBinder.findView(this, ResourceUtils.getViewId(this, "home_button_image"));
            if (buttonImage != null) {
                GlideLoader.with(this).loadString(imgurl).into(buttonImage);
            }

            ViewBinder.setVisibility(this, R.id.home_button_layout, View.VISIBLE);
            ViewBinder.setOnClickListener(this, R.id.home_button_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete control only hides the layout for now; nothing is stored, so the
                    // button comes back the next time initData runs.
                    ViewBinder.setVisibility(EasyMainActivity.this, R.id.home_button_layout, View.GONE);
                }
            });
            ViewBinder.setOnClickListener(this, R.id.home_button_image, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = SpUtils.getString2(EasyMainActivity.this, "home_button_title", "");
                    String type = SpUtils.getString2(EasyMainActivity.this, "home_button_type", "");
                    String action = SpUtils.getString2(EasyMainActivity.this, "home_button_action", "");
                    String args = SpUtils.getString2(EasyMainActivity.this, "home_button_args", "");
                    // Each stored value is normalized to "" when empty, so executeWithParams never
                    // receives null from this path.
                    EasyTypeAction.executeWithParams(EasyMainActivity.this, TextUtils.isEmpty(title) ? "" : title, TextUtils.isEmpty(type) ? "" : type, TextUtils.isEmpty(action) ? "" : action, !TextUtils.isEmpty(args) ? args : "");
                }
            });
        }

        if (!popupShown && !TextUtils.isEmpty(SpUtils.getString2(this, "home_dialog_type", "")) && !TextUtils.isEmpty(SpUtils.getString2(this, "home_dialog_action", ""))) {
            String title = SpUtils.getString2(this, "home_dialog_title", "");
            String content = SpUtils.getString2(this, "home_dialog_content", "");
            String iconurl = SpUtils.getString2(this, "home_dialog_img", "");
            String imgurl = SpUtils.getString2(this, "home_dialog_big_img", "");
            String type = SpUtils.getString2(this, "home_dialog_type", "");
            String action = SpUtils.getString2(this, "home_dialog_action", "");
            String args = SpUtils.getString2(this, "home_dialog_args", "");
            // The defaults are an interval of 1000 days and a last show of 0. For example, an
            // interval of 1 becomes 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms; the 24L makes the
            // product a long so large intervals do not overflow int.
            int showIntervalDay = SpUtils.getInt(this, "home_dialog_show_interval", 1000);
            long lastShowDay = SpUtils.getLong(this, "home_dialog_last_show_time", 0L);
            // The time since the last display must exceed the stored interval, given in days,
            // before the home dialog can show again. A missing last-show time of 0 lets it show on
            // first run.
            if ((System.currentTimeMillis() - lastShowDay) > showIntervalDay * 24L * 60 * 60 * 1000) {
                // The flag and the timestamp are saved before the dialog is shown, so the interval
                // counts from display whatever the user then taps.
                popupShown = true;
                SpUtils.putLong(this, "home_dialog_last_show_time", System.currentTimeMillis());
                // A big image selects the image-only dialog; otherwise a text dialog with an icon,
                // title and content is used. Both are non-cancelable.
                if (!TextUtils.isEmpty(imgurl)) {
                    EasyTypeImageDialogFragment.newInstance().setImage(imgurl).setType(type).setAction(action).setArgs(args).putCancelable(false).showIn(this);
                } else {
                    EasyTypeDialogFragment.newInstance().title(title).content(content).image(iconurl).type(type).action(action).args(args).positiveButton(R.string.dialog_look, null).negativeButton(R.string.dialog_cancel, null).cancelable(false).show(this);
                }
            }
        }

        // The prompt fires only when the open count modulo 4 is 3, that is on the 3rd, 7th, 11th…
        // open. It also requires a push secret in the manifest metadata, no earlier "ignore"
        // choice, and notifications currently disabled.
        if (!popupShown && !AppRemoteConfig.isStoreInfoMatched(this) && !TextUtils.isEmpty(PackageUtil.getMetaDataValue(this, "UMENG_MESSAGE_SECRET")) && SpUtils.getInt(this, "notification_enable_ignore", 0) == 0 && SpUtils.getInt(this, "app_open_times", 0) % 4 == 3 && !NotificationUtil.isNotificationEnabled(this, null)) {
            popupShown = true;
            // Captured as final so the listeners below see the count from when the dialog was
            // built.
            final int openTimes = SpUtils.getInt(this, "app_open_times", 0);
            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.tips_notification_enable_message).positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.ItemSelectListener() {
                @Override
                public void onItemSelected(EasyAlertDialogFragment fragment, int which) {
                    // Request code 1234 comes back through onActivityResult, which here only
                    // forwards it to the share helper.
                    PermissionHelper.openNotificationSettings(EasyMainActivity.this, 1234);
                }
            }).negativeButton(openTimes >= 10 ? R.string.tips_notification_enable_ignore : android.R.string.cancel, new EasyAlertDialogFragment.ItemSelectListener() {
                @Override
                public void onItemSelected(EasyAlertDialogFragment fragment, int which) {
                    // From the 10th open on, the negative button becomes "ignore" and stores
                    // notification_enable_ignore = 1, which fails the == 0 check above and stops
                    // all later prompts; before that it is a plain cancel.
                    if (openTimes >= 10) {
                        SpUtils.putInt(EasyMainActivity.this, "notification_enable_ignore", 1);
                    }
                }
            }).show(this);
        }


        // Both splash_type and splash_action must be present as extras; title and args are
        // optional and fall back to "".
        if (getIntent().hasExtra("splash_type") && getIntent().hasExtra("splash_action")) {
            String title = getIntent().getStringExtra("splash_title");
            String type = getIntent().getStringExtra("splash_type");
            String action = getIntent().getStringExtra("splash_action");
            String args = getIntent().getStringExtra("splash_args");
            EasyTypeAction.executeWithParams(this, TextUtils.isEmpty(title) ? "" : title, TextUtils.isEmpty(type) ? "" : type, TextUtils.isEmpty(action) ? "" : action, TextUtils.isEmpty(args) ? "" : args);
        }

        if (TextUtils.equals(SpUtils.getString2(this, "show_notification_info", "0"), "1")) {
            // The flag is compared as the string "1"; any other stored value, including the
            // default "0", skips the fetch.
            NotificationApi.fetchUnreadCount(this);
        }

        // 清理文件
        Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Throwable {
                // The data dir is trimmed with an age argument of 86,400 (24*60*60, the seconds in
                // one day); the tmp dir is passed -1.
                CacheDir.trimDir(EasyMainActivity.this, CacheDir.getDataDir(EasyMainActivity.this), 24 * 60 * 60);
                CacheDir.trimDir(EasyMainActivity.this, CacheDir.getTmpDir(EasyMainActivity.this), -1);

                // Removes shared image entries whose description column equals this app's package
                // name, i.e. images the app tagged with its own package.
                EasyMainActivity.this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "description= '" + getPackageName() + "'", null);
                return 1;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回到主线程去处理请求结果
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                    }
                });

        // ShortcutManager exists only from API 25 (N_MR1), hence the version check before the
        // stored enable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && TextUtils.equals(SpUtils.getString2(this, "shortcut_enable", "0"), "1")) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            List<ShortcutInfo> infoList = new ArrayList<>();
            // Slots shortcut_1 to shortcut_3 are read in order; an empty slot is skipped, so the
            // list can hold zero to three entries.
            for (int i = 1; i <= 3; i++) {
                String shortcutvalue = SpUtils.getString2(this, "shortcut_" + i, "");
                if (TextUtils.isEmpty(shortcutvalue)) {
                    continue;
                }
                SimpleArrayMap map = ActionParamParser.parseParams(shortcutvalue);
                // A slot is kept only if its parsed map has id, shortlabel, longlabel, iconid and
                // classname, and iconid names an existing drawable; otherwise it is silently left
                // out.
                if (map != null && map.size() > 0
                        && map.containsKey("id") && map.containsKey("shortlabel") && map.containsKey("longlabel") && map.containsKey("iconid") && ResourceUtils.getDrawableId(this, (String) map.get("iconid")) > 0 && map.containsKey("classname")) {
                    // The shortcut opens classname in pkgname when given, else in this app. The
                    // raw slot string is passed as the "args" extra for the target to parse.
                    infoList.add(new ShortcutInfo.Builder(this, (String) map.get("id"))
                            .setShortLabel((CharSequence) map.get("shortlabel"))
                            .setLongLabel((CharSequence) map.get("longlabel"))
                            .setIcon(Icon.createWithResource(this, ResourceUtils.getDrawableId(this, (String) map.get("iconid"))))
                            .setIntent(new Intent(Intent.ACTION_VIEW).setClassName(map.containsKey("pkgname") ? (String) map.get("pkgname") : getPackageName(), (String) map.get("classname")).putExtra("args", shortcutvalue))
                            .build());
                }
            }

            // setDynamicShortcuts replaces the whole dynamic set, so an empty list removes any
            // shortcuts published earlier.
            shortcutManager.setDynamicShortcuts(infoList);
        }

        // 签名不一致时关闭页面
        String local_SHA1 = SignatureUtils.getSignatureSha1(this);
        String sharedEKey = AliMamaConfig.getConfig(this, "app_signature");
        // Debuggable builds skip the check. Otherwise the decrypted app_signature config must
        // equal the running APK's SHA-1, and any mismatch, including a missing value, finishes the
        // main screen.
        if (!PackageUtils.isAppDebuggable(this) && !TextUtils.equals(local_SHA1, EasyJinUtils.aesDecrypt(sharedEKey))) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the share helper so social-share callbacks complete after
        // returning from another app.
        SocialShareHelper.onActivityResult2(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!ActivityUtils.isActivityDestroyed(this)) {
            // restart_app is a one-shot flag: it is cleared before the relaunch so the new
            // instance does not loop, and the early return skips the QQ check.
            if (SpUtils.getInt(this, "restart_app", 0) == 1) {
                SpUtils.putInt(this, "restart_app", 0);
                // The launch intent is rebuilt with FLAG_ACTIVITY_CLEAR_TASK to start the app from
                // its launcher entry, and this screen finishes.
                startActivity(PackageUtil.getLaunchIntent(this, this.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                return;
            }

            // Once the flag is consumed it is reset to "0", and the QQ app id and secret are read
            // again from config and applied to the share SDK.
            if (TextUtils.equals(SpUtils.getString2(this, "sp_social_qq_appid_changed", "0"), "1")) {
                SpUtils.putString2(this, "sp_social_qq_appid_changed", "0");
                PlatformConfig.setQQZone(AliMamaConfig.getConfig(this, "social_qq_appid"), AliMamaConfig.getConfigSecret(this, "social_qq_appsecret"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share helper's hold on this activity once it is destroyed.
        SocialShareHelper.release2(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The review invite applies only when store info does not match, the
            // comment_invite_ignore_google flag is 1, and the build channel is not "google".
            if (!AppRemoteConfig.isStoreInfoMatched(this) && SpUtils.getInt(this, "comment_invite_ignore_google", 0) == 1 && !"google".equalsIgnoreCase(PackageUtil.getMetaDataValue(this, "UMENG_CHANNEL"))) {
                // The last invited version code is read as a long, so a missing value falls back
                // to 0 and the invite stays eligible.
                long versionCode = SpUtils.getLong(this, "back_comment_invite_ver_code", 0L);
                long curVersionCode = PackageUtil.getVersionCode(this);
                // Once an invite is shown, the current version code is stored, so no further
                // invites appear until the app is upgraded to a higher code.
                if (versionCode < curVersionCode) {
                    // The counter is bumped before the check and is never reset, even across
                    // upgrades.
                    SpUtils.putInt(this, "back_comment_invite_show_times", SpUtils.getInt(this, "back_comment_invite_show_times", 0) + 1);

                    int commentInviteModNum = SpUtils.getInt(this, "back_comment_invite_mod_num", 5);
                    // With the default mod 5 the check is count % 6 == 5, so the invite appears on
                    // the 5th, 11th, 17th… back press of a version still eligible.
                    if (SpUtils.getInt(this, "back_comment_invite_show_times", 0) % (commentInviteModNum + 1) == commentInviteModNum) {
                        SpUtils.putLong(this, "back_comment_invite_ver_code", curVersionCode);

                        EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.comment_invite_content).positiveButton(R.string.comment_invite_ok, new EasyAlertDialogFragment.ItemSelectListener() {
                            @Override
                            public void onItemSelected(EasyAlertDialogFragment fragment, int which) {
                                AppMarketUtil.openAppMarket(EasyMainActivity.this);
                            }
                        }).negativeButton(R.string.comment_invite_feedback, new EasyAlertDialogFragment.ItemSelectListener() {
                            @Override
                            public void onItemSelected(EasyAlertDialogFragment fragment, int which) {
                                // The feedback option opens the feedback activity through the same
                                // type/action dispatcher, tagging the launch with
                                // custom=from_main_activity.
                                EasyTypeAction.executeWithParams(EasyMainActivity.this, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_main_activity");
                            }
                        }).show(this);
                        // Consuming the key here means this press shows only the invite and does
                        // not also start the exit flow.
                        return true;
                    }
                }
            }

            // With an exit ad enabled, leaving goes through a non-cancelable confirm dialog.
            // Otherwise a "press again" message is shown, and a second press within 2 s exits
            // (ClickUtils.showMessage then calls onBackPressed).
            if (exitAdEnabled) {
                AdPlusDialogFragment exitDialog = AdPlusDialogFragment.create2();
                exitDialog.setCancelable(false);
                exitDialog.setContentId(R.string.tips_sure_to_exit).setPositiveButton(R.string.dialog_ok, new AdPlusDialogFragment.ButtonClickListener() {
                    @Override
                    public void onClick2(AdPlusDialogFragment fragment) {
                        // Confirming exit reuses onBackPressed so the same closing animation
                        // plays.
                        EasyMainActivity.this.onBackPressed();
                    }
                }).showAd(this);
            } else {
                ClickUtils.showMessage(this, getString(R.string.tips_click_again_to_exit));
            }
            // Every back press is consumed here, so the default back handling in super.onKeyDown
            // never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen with the easy_hold and easy_zoom_out animations instead of the
        // default back behaviour.
        finishWithAnimation(R.anim.easy_hold, R.anim.easy_zoom_out);
    }
}
