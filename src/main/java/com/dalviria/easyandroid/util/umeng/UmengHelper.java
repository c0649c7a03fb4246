/*
 * Wraps Umeng analytics and push setup, mirroring events to Huawei HMS analytics on Huawei or
 * Honor devices. initUmeng reads the app key, channel and message secret from manifest meta-data
 * and configures the SDK. The event helpers upper-case names and funnel through onEvent2 or
 * onEventWithParams, so both backends see the same name. getDeviceInfo separately builds a JSON
 * string holding a device identifier.
 */
package com.dalviria.easyandroid.util.umeng;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.device.WifiUtil;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.huawei.HuaweiDeviceCheck;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 友盟工具类.
 * 集成App Key和Message Secret
 */
public class UmengHelper {
    /**
     * 获取Umeng需要的deviceInfo信息.
     *
     * @param context 上下文
     * @return deviceInfoJsonString
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the id is empty, which makes the device_id field fall back
            // to ANDROID_ID.
            String deviceId = PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE) ? tm.getDeviceId() : "";

            if (NetworkUtils.isWifiConnected(context)) {
                WifiInfo info = WifiUtil.getWifiManager(context).getConnectionInfo();
                info.getMacAddress();
            }
            // The "mac" field is always written as an empty string.
            json.put("mac", "");
            json.put("device_id", !TextUtils.isEmpty(deviceId) ? deviceId : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            return json.toString();
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
        // Reached only after an exception, which is logged, so callers get null instead of JSON.
        return null;
    }

    /**
     * 初始化Umeng.
     *
     * @param context 上下文实例
     */
    public static void initUmeng(Context context) {
        // Debug logging is on only when the stored preference "umeng_debug" equals "1". A missing
        // value defaults to "0".
        boolean debugEnable = TextUtils.equals(SpUtils.getString2(context, "umeng_debug", "0"), "1");

        // 设置是否输出日志
        UMConfigure.setLogEnabled(debugEnable);
        UMConfigure.setProcessEvent(true);

        String appkey = PackageUtil.getMetaDataValue(context, "UMENG_APPKEY");
        String channel = PackageUtil.getMetaDataValue(context, "UMENG_CHANNEL");
        // All three values come from manifest meta-data. The channel is read again below to
        // compare against "google".
        String secret = PackageUtil.getMetaDataValue(context, "UMENG_MESSAGE_SECRET");

        // 预初始化
        UMConfigure.preInit(context, appkey, channel);

        // SDK初始化
        UMConfigure.init(context,
                // 应用在友盟申请的app key
                appkey,
                // 应用程序市场名称
                channel,
                // 应用数据统计的设备类型：手机
                1,
                // 友盟push的Message Secret
                secret);

        // 集成页面统计: 页面统计方式 自动模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // Google Play渠道关闭设备检查
        if ("google".equalsIgnoreCase(PackageUtil.getMetaDataValue(context, "UMENG_CHANNEL"))) {
            // The comparison ignores case, so a channel of "GOOGLE" also disables the device
            // check.
            MobclickAgent.setCheckDevice(false);
        }

        // 华为设备日志打印，保持和其它一致
        if (HuaweiDeviceCheck.isHuaweiOrHonor() && TextUtils.equals(SpUtils.getString2(context, "umeng_debug", "0"), "1")) {
            // 日志功能默认关闭，调试过程中可以使用日志功能查看上报数据及相关调试信息。
            HiAnalyticsTools.enableLog();
        }
    }

    /**
     * 事件，同时上传到Umeng和华为（如果是的话）
     *
     * @param context 上下文
     * @param name    事件ID，应该大写。
     */
    public static void onEvent2(Context context, String name) {
        // The name is upper-cased with the Chinese locale, so "login" is reported as "LOGIN" to
        // both backends.
        MobclickAgent.onEvent(context, name.toUpperCase(Locale.CHINA));

        // 华为设备同时上报到HMS
        if (HuaweiDeviceCheck.isHuaweiOrHonor()) {
            HiAnalytics.getInstance(context).onEvent(name.toUpperCase(Locale.CHINA), null);
        }
    }

    /**
     * Umeng自定义事件（有参数）.
     *
     * @param context 上下文
     * @param name    事件ID，应该大写。
     * @param map     参数
     */
    public static void onEventWithParams(Context context, String name, Bundle map) {
        // A null Bundle skips straight to the plain event at the end.
        if (map != null) {
            Map<String, Object> objectMap = new HashMap<>();
            for (String key : map.keySet()) {
                // Null values are dropped from the Umeng map, while the HMS call below still gets
                // the full original Bundle.
                if (map.get(key) != null) {
                    objectMap.put(key, map.get(key));
                }
            }

            if (!objectMap.isEmpty()) {
                MobclickAgent.onEventObject(context, name.toUpperCase(Locale.CHINA), objectMap);

                // 华为设备同时上报到HMS
                if (HuaweiDeviceCheck.isHuaweiOrHonor()) {
                    HiAnalytics.getInstance(context).onEvent(name.toUpperCase(Locale.CHINA), map);
                }

                // Returning here keeps the parameterised event from also being reported as a plain
                // one.
                return;
            }
        }

        // Reached when the Bundle is null or holds only null values. For example, onEventWithTag
        // with a null tag ends here and reports the bare event name.
        onEvent2(context, name.toUpperCase(Locale.CHINA));
    }

    /**
     * Umeng自定义事件（有参数，且仅一个参数）.
     *
     * @param context 上下文
     * @param name    事件ID，应该大写。
     * @param tag     事件标签
     */
    public static void onEventWithTag(Context context, String name, String tag) {
        Bundle bundle = new Bundle();
        // The single tag goes under the fixed key "event_tag".
        bundle.putString("event_tag", tag);
        onEventWithParams(context, name.toUpperCase(Locale.CHINA), bundle);
    }

    /**
     * 手动计算页面播放时长：页面开始时调用.
     *
     * @param name 页面名称
     */
    public static void onPageStart(String name) {
        // Pairs with onPageEnd, called with the same name, to time a page.
        MobclickAgent.onPageStart(name);
    }

    /**
     * 手动计算页面播放时长：页面结束时调用.
     *
     * @param name 页面名称
     */
    public static void onPageEnd(String name) {
        MobclickAgent.onPageEnd(name);
    }

    /**
     * 用户登录统计.
     *
     * @param id 用户唯一标识
     */
    public static void onProfileSignIn(String id) {
        MobclickAgent.onProfileSignIn(id);
    }


    /**
     * 用户登录统计.
     *
     * @param provider 登录渠道
     * @param id       用户唯一标识
     */
    public static void onProfileSignIn(String provider, String id) {
        MobclickAgent.onProfileSignIn(provider, id);
    }

    /**
     * 用户登出统计.
     */
    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    /**
     * 发送错误日志.
     *
     * @param context 上下文
     * @param error   错误信息
     */
    public static void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    /**
     * 发送错误日志.
     *
     * @param context 上下文
     * @param throwable   错误信息
     */
    public static void reportError(Context context, Throwable throwable) {
        // Passes the Throwable itself to Umeng rather than a message string.
        MobclickAgent.reportError(context, throwable);
    }

}
