/*
 * Builds request parameter maps and sends user-account requests through EasyHttp: social, token
 * and password login, logout, password change, profile fetch and update, and avatar upload. Almost
 * every request starts from buildCommonParams, which adds channel, device and push-token fields to
 * the map from ActionParamParser.createParams, then puts endpoint-specific fields on top;
 * getUserInfo starts from createParams alone. The login and logout methods subscribe at once, hand
 * the parsed JSON to the caller's Consumer and toast the error message on failure. changePassword,
 * getUserInfo and updateUserField return the configured EasyHttpPost without subscribing, and
 * uploadAvatar chains a file upload and a post into one Rx pipeline.
 */
package cn.drabevex.android.user;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.DeviceIdUtil;
import com.dalviria.easyandroid.device.DeviceUtils;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.encryption.Md5Utils;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;
import cn.drabevex.android.oss.OssUploader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

public class UserApi {

    /**
     * Result of a login attempt, built by UserSession.handleLoginResult; a code of 0 always comes
     * with a non-null user there, and every failure carries a null user.
     */
    public static class LoginResult {
        public static final String LOGIN_TYPE_SINA = "SINA";
        public static final String LOGIN_TYPE_QQ = "QQ";
        public static final String LOGIN_TYPE_WEIXIN = "WEIXIN";
        public static final String LOGIN_TYPE_TOKEN = "TOKEN";
        public static final String LOGIN_TYPE_ACCOUNT = "ACCOUNT";
        public int code;
        public String message;
        public String loginType;// SINA、QQ、WEIXIN、TOKEN、ACCOUNT
        public UserBase user;

        public LoginResult(int code, String message, String loginType, UserBase user) {
            this.code = code;
            this.message = message;
            this.loginType = loginType;
            this.user = user;
        }
    }

    /**
     * Nearly every value is prefixed with "", so a null from a device or config lookup is sent as
     * the text "null" instead of a null map entry; deviceSN is the exception and carries whatever
     * getSystemProperty returns.
     */
    public static ArrayMap<String, String> buildCommonParams(Context context) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("channel", "" + PackageUtil.getMetaDataValue(context, "UMENG_CHANNEL"));
        params.put("trackUserName", "" + DeviceIdUtil.getUserId(context));
        params.put("imsi", "" + DeviceUtils.getSubscriberId2(context));
        params.put("macAddress", "" + DeviceUtils.getMacAddress(context));
        params.put("androidId", "" + DeviceUtils.getAndroidId(context));
        params.put("deviceId", "" + DeviceUtils.getDeviceId2(context));
        params.put("deviceAdnroidId", "" + DeviceUtils.getAndroidId(context));
        // Height comes first, so a portrait display 1080 px wide and 2340 px tall gives
        // "2340x1080"; DisplayMetrics follow the current orientation, so landscape swaps the two
        // numbers.
        params.put("deviceScreen", context.getResources().getDisplayMetrics().heightPixels + "x" + context.getResources().getDisplayMetrics().widthPixels);
        params.put("deviceVerCode", "" + Build.VERSION.SDK_INT);
        params.put("deviceRelease", "" + Build.VERSION.RELEASE);
        // Kept in a local because the deviceSN check below also needs it.
        String deviceBrand = Build.BRAND;
        params.put("deviceBrand", "" + deviceBrand);
        params.put("deviceDisplay", "" + Build.DISPLAY);
        params.put("deviceModel", "" + Build.MODEL);
        // the serial number is only read on Meizu devices
        params.put("deviceSN", deviceBrand.toLowerCase(Locale.getDefault()).contains("meizu") ? DeviceUtils.getSystemProperty("ro.serialno") : "");
        // The push token is looked up through the application context, not the passed context.
        params.put("deviceToken", "" + UmengPushUtils.getDeviceToken(context.getApplicationContext()));
        // Reads the stored brand_token preference, sending an empty string when it was never
        // saved.
        params.put("brandToken", "" + SpUtils.getString2(context, "brand_token", ""));
        return params;
    }

    /**
     * Sends third-party login credentials and profile fields; each argument is stringified with
     * "", so a null argument goes out as "null".
     */
    public static void socialLogin(EasyActivity activity, String accessToken, String refreshToken, String openid, String unionid, String key, String type,
                                   String nickName, String avatar, String gender, String province, String city, Consumer<JsonObject> subscriber) {
        ArrayMap<String, String> params = buildCommonParams(activity);
        params.put("accessToken", "" + (accessToken));
        params.put("refreshToken", "" + (refreshToken));
        params.put("openid", "" + (openid));
        params.put("unionid", "" + (unionid));
        params.put("key", "" + (key));
        params.put("type", "" + (type));
        params.put("nickName", "" + (nickName));
        params.put("avatar", "" + (avatar));
        params.put("gender", "" + (gender));
        params.put("province", "" + (province));
        params.put("city", "" + (city));
        // l, b and token each call currentTimeMillis separately, so their timestamps can differ by
        // a millisecond; token is the plain MD5 hex of a timestamp, and b is the same kind of hash
        // AES-encrypted through EasyJinUtils.
        params.put("l", "" + EasyJinUtils.aesEncrypt(System.currentTimeMillis() + ""));
        params.put("b", "" + EasyJinUtils.aesEncrypt(Md5Utils.md5Hex(System.currentTimeMillis() + "")));
        params.put("token", Md5Utils.md5Hex(System.currentTimeMillis() + ""));
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        // Errors from the request stream never reach the subscriber; they only show
        // throwable.getMessage() as a toast.
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_social_login)).params(params)
                .observeToJson().subscribe(subscriber, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * 自动登录
     */
    public static void autoLogin(EasyActivity activity) {
        // Passes showTips false, so ApiResultHandler is never consulted; handleLoginResult saves a
        // successful user, and the LoginResult it returns is discarded.
        tokenLogin(activity, new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                UserSession.handleLoginResult(activity, jsonObject, UserApi.LoginResult.LOGIN_TYPE_TOKEN, false);
            }
        });
    }

    /**
     * token登录
     */
    public static void tokenLogin(EasyActivity activity, Consumer<JsonObject> subscriber) {
        // No token is put into the map here; UserSession.saveUser stores the token as a cookie for
        // the server URL instead.
        ArrayMap<String, String> params = buildCommonParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_token_login)).params(params)
                .observeToJson().subscribe(subscriber, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Only posts the request; local user data is left as it is, and UserSession.clearUser is the
     * method that erases it.
     */
    public static void logout(EasyActivity activity, Consumer<JsonObject> subscriber) {
        ArrayMap<String, String> params = buildCommonParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_logout)).params(params)
                .observeToJson().subscribe(subscriber, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * act and pwd are sent exactly as given, with no hashing in this method.
     */
    public static void accountLogin(EasyActivity activity, String act, String pwd, Consumer<JsonObject> subscriber) {
        ArrayMap<String, String> params = buildCommonParams(activity);
        params.put("act", "" + (act));
        params.put("pwd", "" + (pwd));
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_login)).params(params)
                .observeToJson().subscribe(subscriber, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Unlike the other calls, the URL is a literal path instead of a string resource, and no
     * userPackage is added.
     */
    public static EasyHttpPost changePassword(Context context, String oldPwd, String newPwd) {
        ArrayMap<String, String> params = buildCommonParams(context);
        params.put("oldPwd", "" + oldPwd);
        params.put("newPwd", "" + newPwd);
        return EasyHttp.post(context).url("/api/user/userlpwdUpdate").params(params);
    }

    /**
     * Starts from ActionParamParser.createParams instead of buildCommonParams, so none of the
     * device or push fields go with this lookup.
     */
    public static EasyHttpPost getUserInfo(Context context, String uid) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("uid", "" + uid);
        params.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_user_get)).params(params);
    }

    /**
     * The field name becomes the parameter key, so it overwrites a common entry of the same name;
     * updateUserField(ctx, "channel", "x") sends channel=x, while a field of "userPackage" is
     * overwritten again by the put below.
     */
    public static EasyHttpPost updateUserField(Context context, String filed, String value) {
        ArrayMap<String, String> params = buildCommonParams(context);
        params.put(filed + "", value + "");
        params.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_user_update)).params(params);
    }

    /**
     * Returns the Disposable so the caller can cancel; every outcome, failure included, reaches
     * the same subscriber as a JsonObject on the main thread.
     */
    public static Disposable uploadAvatar(Context context, String localFileName, Consumer<JsonObject> subscriber) {
        return OssUploader.uploadFile(context, "avatar", localFileName)
                .map(new Function<String, JsonObject>() {
                    @Override
                    public JsonObject apply(String avatarUrl) throws Throwable {
                        // An empty URL from the upload skips the post and drops to the code -1
                        // result below.
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            ArrayMap<String, String> params = buildCommonParams(context);
                            params.put("userPackage", "" + context.getString(R.string.user_package));
                            params.put("avatar", "" + avatarUrl);
                            // executeToJson blocks until the reply arrives, which is why the chain
                            // subscribes on Schedulers.io() and switches back to the main thread
                            // before the subscriber.
                            JsonObject postResult = EasyHttp.post(context).url(context.getString(R.string.api_user_upload_avatar_v2)).params(params).executeToJson();
                            if (postResult != null) {
                                return postResult;
                            }
                        }
                        // Reached when the upload gave no URL or the post returned null; the
                        // caller sees the same shape as a server reply, with code -1.
                        JsonObject result = new JsonObject();
                        result.addProperty("code", -1);
                        result.addProperty("message", "请求失败");
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber, new Consumer<Throwable>() {
                    // Errors are turned into a code -1 JsonObject carrying the throwable's message
                    // and delivered to the same subscriber, so callers handle one callback.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        JsonObject result = new JsonObject();
                        result.addProperty("code", -1);
                        result.addProperty("message", throwable.getMessage());
                        subscriber.accept(result);
                    }
                });
    }
}
