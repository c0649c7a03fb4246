/*
 * Wraps the push SDK's PushAgent in static helpers that each return early when the SDK class is
 * not on the classpath, so callers can use them whether or not the library is bundled.
 * registerPush installs a click handler and a message handler; both pass the message's custom
 * payload to handleCustomMessage. That method parses the payload into a key/value map and either
 * posts a local notification (buildPendingIntent plus showPushNotification) or runs the action at
 * once through EasyTypeAction. The register callback stores the device token in preferences under
 * "umeng_device_token", and getDeviceToken reads it back as a fallback. The alias, enable and
 * topic helpers also need app notifications to be enabled, and the topic helpers route elsewhere
 * when HuaweiTopicHelper.isHuaweiOrHonor() or OppoPushUtils.isOppoPushAvailable() is true.
 */
package com.dalviria.easyandroid.util.umeng;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.collection.ArrayMap;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.EasyTypeActionActivity;
import com.dalviria.easyandroid.EasyWebActivity;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.ClassAvailability;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.NotificationUtil;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.graphics.BitmapUtils;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.huawei.HuaweiTopicHelper;
import com.dalviria.easyandroid.oppo.OppoPushUtils;

import java.io.File;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.Response;

/**
 * Each Rx pipeline here starts from Observable.just(1), a single item that completes, and its
 * Disposable is discarded; the lint suppression covers those subscribe calls.
 */
@SuppressLint("CheckResult")
public class UmengPushUtils {
    /**
     * Returns silently when the SDK is absent, app notifications are off, or either argument is
     * empty. The SDK result is only logged, so callers cannot tell whether the alias was bound.
     * enablePush relies on the empty check, because it passes "" when no alias is stored.
     */
    public static void addPushAlias(Context context, String alias, String aliasType) {
        if (!isPushAvailable()) return;
        if (!NotificationUtil.isNotificationEnabled(context.getApplicationContext(), null)) {
            return;
        }
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(aliasType)) {
            return;
        }
        PushAgent.getInstance(context.getApplicationContext()).addAlias(alias, aliasType, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                LogUtils.debug("PushAgent addAlias " + isSuccess + " , " + message);
            }
        });

    }

    /**
     * Used for notification clicks: isNotification is false, so the parsed action always runs
     * directly and never posts a second notification.
     */
    public static void handleCustomAction(Context context, String custom) {
        handleCustomMessage(context, custom, false);
    }

    /**
     * A payload is acted on only if it parses to a map with a "type" key; anything else is
     * ignored. For example, a payload parsed to {type=url, action=..., pushTitle=Hi} arriving as a
     * message with notifications enabled becomes a notification, while the same payload from a
     * click runs EasyTypeAction.executeWithParams at once.
     */
    public static void handleCustomMessage(Context context, String custom, boolean isNotification) {
        if (!isPushAvailable()) return;
        // With one item, subscribeOn(io) followed by observeOn(mainThread) only means accept below
        // runs on the main thread, where both notification building and action execution happen.
        Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        try {
                            LogUtils.debug("PushAgent msg.custom ： " + custom);
                            ArrayMap<String, String> map = ActionParamParser.parseParams(custom);
                            if (map != null && map.containsKey("type")) {
                                // When the payload has no "args", the whole raw custom string
                                // becomes args, so the target always receives something to parse.
                                if (TextUtils.isEmpty(map.get("args"))) {
                                    map.put("args", custom);
                                }
                                // Download-type payloads are dropped when Wi-Fi is not connected:
                                // no notification, no action, and no retry in this code.
                                if ("download".equalsIgnoreCase(map.get("type"))) {
                                    if (!NetworkUtils.isWifiConnected(context.getApplicationContext())) {
                                        return;
                                    }
                                }
                                // A notification needs all three of these: a pushTitle or
                                // pushMessage, a message (not click) origin, and notifications
                                // enabled. Failing any one, the action executes directly instead.
                                if ((!TextUtils.isEmpty(map.get("pushTitle")) || !TextUtils.isEmpty(map.get("pushMessage")))
                                        && isNotification && NotificationUtil.isNotificationEnabled(context.getApplicationContext(), null)) {
                                    showPushNotification(context, map);
                                } else {
                                    EasyTypeAction.executeWithParams(context, map.get("title"),
                                            map.get("type"), map.get("action"), map.get("args"));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Supplying an error consumer, even an empty one, keeps RxJava from sending
                    // errors to its global handler.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });
    }

    /**
     * Mirrors addPushAlias with the same guards, including the notification-enabled check. The
     * deletion result is only logged.
     */
    public static void removePushAlias(Context context, String alias, String aliasType) {
        if (!isPushAvailable()) return;
        if (!NotificationUtil.isNotificationEnabled(context.getApplicationContext(), null)) {
            return;
        }
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(aliasType)) {
            return;
        }
        PushAgent.getInstance(context.getApplicationContext()).deleteAlias(alias, aliasType, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                LogUtils.debug("PushAgent removeAlias " + isSuccess + " , " + message);
            }
        });
    }

    /**
     * Has no notification check, so it runs whenever the SDK is present. It logs each outcome and
     * forwards it to the listener, which may be null.
     */
    public static void disablePush(Context context, final IUmengCallback listener) {
        if (!isPushAvailable()) return;
        PushAgent.getInstance(context.getApplicationContext()).disable(new IUmengCallback() {
            @Override
            public void onFailure(String s, String s1) {
                LogUtils.debug("PushAgent disable failure");
                if (listener != null) {
                    listener.onFailure(s, s1);
                }
            }

            @Override
            public void onSuccess() {
                LogUtils.debug("PushAgent disable success");
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * When app notifications are off, this disables push instead, and the listener receives the
     * disable outcome.
     */
    public static void enablePush(Context context, final IUmengCallback listener) {
        if (!isPushAvailable()) return;
        if (!NotificationUtil.isNotificationEnabled(context.getApplicationContext(), null)) {
            disablePush(context, listener);
            return;
        }
        PushAgent pushAgent = PushAgent.getInstance(context.getApplicationContext());
        pushAgent.onAppStart();
        // Sets the SDK's no-disturb window as start hour and minute then end hour and minute, here
        // 1:00 to 6:00. It is set before enable.
        pushAgent.setNoDisturbMode(1, 0, 6, 0);
        pushAgent.enable(new IUmengCallback() {
            @Override
            public void onFailure(String s, String s1) {
                LogUtils.debug("PushAgent enable failure , deviceToken" + getDeviceToken(context));
                if (listener != null) {
                    listener.onFailure(s, s1);
                }
            }

            @Override
            public void onSuccess() {
                LogUtils.debug("PushAgent enable success , deviceToken" + getDeviceToken(context));
                if (listener != null) {
                    listener.onSuccess();
                }
                // After a successful enable, the alias saved under "umeng_push_alias" is bound
                // again with type "yiyuan". When none is saved, the "" default makes addPushAlias
                // return without calling the SDK.
                addPushAlias(context.getApplicationContext(),
                        SpUtils.getString2(context.getApplicationContext(), "umeng_push_alias", ""), "yiyuan");
            }
        });
    }

    /**
     * Returns "" when the SDK is absent. Otherwise it prefers the SDK's registration id and falls
     * back to the token saved by registerPush's callback. That saved value is "" after a failed
     * registration, so the result can still be empty.
     */
    public static String getDeviceToken(Context context) {
        if (!isPushAvailable()) return "";
        String deviceToken = PushAgent.getInstance(context.getApplicationContext()).getRegistrationId();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = SpUtils.getString2(context, "umeng_device_token", "");
        }
        return deviceToken;
    }

    /**
     * The type, matched case-insensitively, picks the target; url, class and app only apply when
     * "action" is non-empty. For example, type "URL" with a non-empty action opens EasyWebActivity
     * with action as the url, while "url" with an empty action falls to the last branch. Each
     * PendingIntent gets a fresh request code from nextRequestCode, so notifications with the same
     * target stay distinct PendingIntents and do not overwrite each other's extras.
     */
    private static PendingIntent buildPendingIntent(Context context, ArrayMap<String, String> map) {
        PendingIntent pendingIntent;
        if (EasyTypeAction.TYPE_URL.equalsIgnoreCase(map.get("type")) && !TextUtils.isEmpty(map.get("action"))) {
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    NotificationUtil.nextRequestCode(context),
                    new Intent(context.getApplicationContext(),
                            EasyWebActivity.class).putExtra("title", map.get("title")).
                            putExtra("url", map.get("action"))
                            .putExtra("args", map.get("args")),
                    PendingIntent.FLAG_IMMUTABLE);
        } else if (EasyTypeAction.TYPE_CLASS.equalsIgnoreCase(map.get("type"))
                && !TextUtils.isEmpty(map.get("action"))) {
            // An explicit component is built in the package named by "pkgname" when one is present
            // and non-empty, otherwise in this app's own package. The class name is taken from
            // action via resolveStringResource.
            String packageName = map.containsKey("pkgname") && !TextUtils.isEmpty(map.get("pkgname")) ? map.get("pkgname") : context.getApplicationContext().getPackageName();
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    NotificationUtil.nextRequestCode(context),
                    new Intent().setClassName(packageName, EasyTypeAction.resolveStringResource(context.getApplicationContext(), map.get("action")))
                            .putExtra("title", map.get("title")).
                            putExtra("args", map.get("args")),
                    PendingIntent.FLAG_IMMUTABLE);
        } else if (EasyTypeAction.TYPE_APP.equalsIgnoreCase(map.get("type"))
                && !TextUtils.isEmpty(map.get("action"))) {
            // For the app type, the launch intent of the package named by action is used.
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    NotificationUtil.nextRequestCode(context),
                    PackageUtil.getLaunchIntent(context.getApplicationContext(), map.get("action")).putExtra("title",
                            map.get("title")).putExtra("args", map.get("args")),
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Any other type, and any of the above with an empty action, goes to
            // EasyTypeActionActivity carrying title, type, action and args, so dispatch is
            // deferred until the tap.
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    NotificationUtil.nextRequestCode(context),
                    new Intent(context.getApplicationContext(),
                            EasyTypeActionActivity.class).putExtra("title", map.get("title"))
                            .putExtra("type", map.get("type"))
                            .putExtra("action", map.get("action")).
                            putExtra("args", map.get("args")),
                    PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    /**
     * Checks for the SDK class by name. Every public entry point except subscribeTopic and
     * unsubscribeTopic calls this first, and those two call it only after their vendor branches.
     */
    public static boolean isPushAvailable() {
        return ClassAvailability.isAvailable("com.umeng.message.PushAgent");
    }

    /**
     * Unlike the other helpers, this passes the given context straight to PushAgent rather than
     * its application context.
     */
    public static void notifyAppStart(Context context) {
        if (!isPushAvailable()) return;
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * Sets the play-sound option and the two handlers on the PushAgent before calling register.
     * Token persistence depends on the register callback below.
     */
    public static void registerPush(final Context context) {
        if (!isPushAvailable()) return;
        PushAgent pushAgent = PushAgent.getInstance(context.getApplicationContext());

        pushAgent.setNotificationPlaySound(1);

        // Clicks on notifications that carry a custom action go through handleCustomAction, so
        // they run the action directly.
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                handleCustomAction(context, msg.custom);
            }
        };

        pushAgent.setNotificationClickHandler(clickHandler);

        // Custom messages pass isNotification true, which lets them become local notifications
        // when they carry a title or message.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                handleCustomMessage(context, msg.custom, true);
            }
        };

        pushAgent.setMessageHandler(messageHandler);

        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onFailure(String sCode, String sDesc) {
                // On failure the saved token is cleared, so getDeviceToken cannot return an
                // earlier token from preferences.
                SpUtils.putString2(context, "umeng_device_token", "");
                LogUtils.debug("PushAgent register failure , " + sCode + " , " + sDesc);
            }

            @Override
            public void onSuccess(String deviceToken) {
                SpUtils.putString2(context, "umeng_device_token", deviceToken);
                LogUtils.debug("PushAgent register success , " + deviceToken);
            }
        });
    }

    /**
     * Builds the PendingIntent once and posts the notification on the main thread, tagged with
     * "msg_id". Without a pushIcon the notification is text-only. With one, the icon is fetched on
     * an io thread first.
     */
    private static void showPushNotification(Context context, ArrayMap<String, String> map) {
        if (map == null) {
            return;
        }
        PendingIntent pendingIntent = buildPendingIntent(context, map);

        final String pushIcon;

        // TextUtils.isEmpty covers null, so a missing key becomes "" and pushIcon can be a final
        // captured value.
        if (TextUtils.isEmpty(map.get("pushIcon"))) {
            pushIcon = "";
        } else {
            pushIcon = map.get("pushIcon");
        }

        if (TextUtils.isEmpty(pushIcon)) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            NotificationUtil.createBuilder(context.getApplicationContext())
                                    .withTag(map.get("msg_id"))
                                    .withContentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                                    .withContentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                                    .withContentIntent(pendingIntent)
                                    .show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {

                        }
                    });

        } else {
            // Only network URLs are downloaded. The file is saved under the dot-image cache dir,
            // named after the last path segment without its query; for ".../img/icon.png?v=2" that
            // is "icon.png". Any other non-empty value yields "", which gives the text-only
            // notification.
            Observable.just(1).map(new Function<Integer, String>() {
                @Override
                public String apply(Integer integer) throws Throwable {
                    if (!TextUtils.isEmpty(pushIcon) && URLUtil.isNetworkUrl(pushIcon)) {
                        Response response = EasyHttp.get(context.getApplicationContext()).url(pushIcon).execute();
                        // file name is the last path segment of the URL without its query
                        String iconPath = pushIcon.indexOf("?") > 0 ? pushIcon.substring(0, pushIcon.indexOf("?")) : pushIcon;
                        String fileName = iconPath.substring(iconPath.lastIndexOf("/") + 1);
                        File file = FileDownloadUtils.saveFile(context.getApplicationContext(),
                                response, CacheDir.getDotImgDir(context.getApplicationContext()),
                                fileName);
                        return file.getAbsolutePath();
                    }
                    return "";
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            // An empty path means no icon was downloaded, so the notification is
                            // built without a large icon.
                            if (TextUtils.isEmpty(s)) {
                                NotificationUtil.createBuilder(context.getApplicationContext())
                                        .withTag(map.get("msg_id"))
                                        .withContentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                                        .withContentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                                        .withContentIntent(pendingIntent)
                                        .show();
                            } else {
                                // The small 120x120 decode is used to measure aspect ratio. For
                                // example, a decoded 120x60 bitmap gives 120 > 60 * 1.5 = 90, so
                                // it counts as wide. Both branches then build the same
                                // notification and differ only in bitmap size.
                                Bitmap bitmap = BitmapUtils.decodeScaledFile(s, 120, 120);
                                // wide images are decoded again at a larger size
                                if (bitmap.getWidth() > bitmap.getHeight() * 1.5) {
                                    bitmap = BitmapUtils.decodeScaledFile(s, 720, 720);
                                    NotificationUtil.createBuilder(context.getApplicationContext())
                                            .withTag(map.get("msg_id"))
                                            .withLargeIcon(bitmap)
                                            .withContentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                                            .withContentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                                            .withContentIntent(pendingIntent)
                                            .show();
                                } else {
                                    NotificationUtil.createBuilder(context.getApplicationContext())
                                            .withTag(map.get("msg_id"))
                                            .withLargeIcon(bitmap)
                                            .withContentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                                            .withContentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                                            .withContentIntent(pendingIntent)
                                            .show();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // When fetching or saving the icon fails, the stream ends here and a
                        // text-only notification is still shown, so a bad icon never suppresses
                        // the message.
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            NotificationUtil.createBuilder(context.getApplicationContext())
                                    .withTag(map.get("msg_id"))
                                    .withContentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                                    .withContentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                                    .withContentIntent(pendingIntent)
                                    .show();
                        }
                    });

        }
    }

    /**
     * The return value says only whether a request was dispatched, not whether it worked. The
     * outcome reaches the listener as a BaseResult with code 0 on success or -1 on failure. On
     * HuaweiTopicHelper devices this delegates and returns true before any SDK or notification
     * check. When OppoPushUtils.isOppoPushAvailable() is true, it returns false and the listener
     * is never called.
     */
    public static boolean subscribeTopic(final Context context, final String topicTag, final Consumer<BaseResult> listener) {
        if (HuaweiTopicHelper.isHuaweiOrHonor()) {
            HuaweiTopicHelper.subscribeTopicTags(context, topicTag, listener);
            return true;
        } else if (OppoPushUtils.isOppoPushAvailable()) {
            return false;
        }
        if (!isPushAvailable()) return false;
        if (!NotificationUtil.isNotificationEnabled(context.getApplicationContext(), null)) {
            return false;
        }
        if (TextUtils.isEmpty(topicTag)) {
            return false;
        }

        // addTags takes the callback first and the tag after it; one tag string is sent per call.
        PushAgent.getInstance(context.getApplicationContext()).getTagManager()
                .addTags(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean b, ITagManager.Result result) {
                        LogUtils.debug("PushAgent subscribeTopicTags " + b + " , " + result);
                        if (listener != null) {
                            try {
                                // Anything thrown here is caught and dropped, including by the
                                // listener or by a null result, so it never reaches the SDK
                                // callback.
                                listener.accept(new BaseResult(b ? 0 : -1, result.msg));
                            } catch (Throwable e) {

                            }
                        }
                    }
                }, topicTag);

        return true;
    }

    /**
     * Mirrors subscribeTopic with the same routing, guards, return meaning and result codes,
     * removing the tag through deleteTags.
     */
    public static boolean unsubscribeTopic(final Context context, final String topicTag, final Consumer<BaseResult> listener) {
        if (HuaweiTopicHelper.isHuaweiOrHonor()) {
            HuaweiTopicHelper.unsubscribeTopicTags(context, topicTag, listener);
            return true;
        } else if (OppoPushUtils.isOppoPushAvailable()) {
            return false;
        }
        if (!isPushAvailable()) return false;
        if (!NotificationUtil.isNotificationEnabled(context.getApplicationContext(), null)) {
            return false;
        }
        if (TextUtils.isEmpty(topicTag)) {
            return false;
        }

        PushAgent.getInstance(context.getApplicationContext()).getTagManager()
                .deleteTags(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean b, ITagManager.Result result) {
                        LogUtils.debug("PushAgent unsubscribeTopicTags " + b + " , " + result);
                        if (listener != null) {
                            try {
                                listener.accept(new BaseResult(b ? 0 : -1, result.msg));
                            } catch (Throwable e) {

                            }
                        }
                    }
                }, topicTag);

        return true;
    }
}
