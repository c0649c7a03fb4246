/*
 * Gathers device identifiers and judges whether the app runs on an emulator. getDeviceId2 tries
 * its sources in order: a fixed string of zeros for SDK-like builds, the telephony device ID, the
 * Wi-Fi MAC address, then the Android ID. isEmulator combines several signals: build fields,
 * whether a dial intent resolves, the network operator name, that identifier and the local IP
 * address. Exceptions in each lookup are caught and leave the empty-string default.
 */
package com.dalviria.easyandroid.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.easypermission.PermissionHelper;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 用于处理设备相关操作的实用方法
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {
    /**
     * 获取 Android_ID
     *
     * @param context 上下文
     * @return Android_ID
     */
    public static String getAndroidId(Context context) {
        // Starting from an empty string means a thrown exception, for example from a null context,
        // returns an empty string instead of propagating.
        String android_id = "";
        try {
            android_id = (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            //ignore.
        }
        return android_id;
    }

    /**
     * 获取系统属性
     *
     * @param property 属性名
     * @return 通过反射获取到的系统属性值
     */
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String property) {
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection; a
            // missing class or method, any other failure, or a null result all end in an empty
            // string.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            String value = (String) method.invoke(null, property);
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
            //ignore.
        }
        return "";
    }

    /**
     * 获取设备 ID
     *
     * @param context 上下文
     * @return 设备 ID
     */
    public static String getDeviceId2(Context context) {
        String device_id = "";
        try {
            // Lower-cases product, model and brand and checks each one for "sdk", "generic" or
            // "android". For example, a model named "Android SDK built for x86" matches and sets
            // the zero string, which isEmulator then treats as no usable identifier.
            if (Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("sdk")
                    || Build.MODEL.toLowerCase(Locale.getDefault()).contains("sdk")
                    || Build.BRAND.toLowerCase(Locale.getDefault()).contains("sdk")
                    || Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("generic")
                    || Build.MODEL.toLowerCase(Locale.getDefault()).contains("generic")
                    || Build.BRAND.toLowerCase(Locale.getDefault()).contains("generic")
                    || Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("android")
                    || Build.MODEL.toLowerCase(Locale.getDefault()).contains("android")
                    || Build.BRAND.toLowerCase(Locale.getDefault()).contains("android")) {
                device_id = "000000000000000";
            }
            // With READ_PHONE_STATE granted, the telephony ID overwrites the zero string, even
            // when it is null. Without that permission the zero string, if set, stays, and the MAC
            // and Android ID fallbacks below are skipped because it is not empty.
            if (PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                device_id = tm.getDeviceId();

            }
        } catch (Exception e) {
            //ignore.
        }
        // These fallbacks sit outside the try block, so they still run when the telephony lookup
        // throws.
        if (TextUtils.isEmpty(device_id)) {
            device_id = getMacAddress(context);
        }
        if (TextUtils.isEmpty(device_id)) {
            device_id = getAndroidId(context);
        }
        return device_id;
    }

    /**
     * 获取 Mac 地址
     *
     * @param context 上下文
     * @return Mac 地址
     */
    public static String getMacAddress(Context context) {
        String mac_address = "";
        try {
            // Any exception, such as a null WifiManager, leaves the empty string.
            WifiManager wifi = WifiUtil.getWifiManager(context);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                mac_address = info.getMacAddress();
            }
        } catch (Exception e) {
            //ignore.
        }
        return mac_address;
    }

    /**
     * 获取 Subscriber_ID
     *
     * @param context 上下文
     * @return Subscriber_ID
     */
    public static String getSubscriberId2(Context context) {
        String subscriber_id = "";
        try {
            // Without READ_PHONE_STATE the result is an empty string, not an exception.
            if (PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                subscriber_id = tm.getSubscriberId();

            }
        } catch (Exception e) {
            //ignore.
        }
        return subscriber_id;
    }

    /**
     * 是否是仿真器
     *
     * @param context 上下文
     * @return 是否是仿真器
     */
    public static boolean isEmulator(Context context) {
        // A dial intent for an arbitrary number that no activity can handle counts as an emulator
        // sign, because !canResolveIntent below is weighed like the build-field matches.
        Intent dialIntent = new Intent();
        dialIntent.setData(Uri.parse("tel:" + "123456"));
        dialIntent.setAction(Intent.ACTION_DIAL);
        ComponentName componentName = dialIntent.resolveActivity(context.getPackageManager());
        boolean canResolveIntent = componentName != null;
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equalsIgnoreCase("unknown"))
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || !canResolveIntent;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, only the build fields and the dial-intent check decide.
        if (telephony == null) {
            return emulator;
        }
        // Every path that does not reach the IP check ends in true: a build sign was found, the
        // operator is named "android", or the identifier is empty or the zero string.
        if (!emulator && !"android".equals(telephony.getNetworkOperatorName().toLowerCase())) {
            String deviceId = getDeviceId2(context);
            if (!TextUtils.isEmpty(deviceId) && !"000000000000000".equals(deviceId)) {
                final String ipAddress = NetworkUtils.getIpAddress();
                // On a real-looking device the answer depends only on the IP address: an address
                // in the emulator's own network 10.0.2.* is reported as an emulator.
                return ipAddress.startsWith("10.0.2.");
            }
        }
        emulator = true;
        return emulator;
    }
}
