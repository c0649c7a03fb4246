package com.dalviria.easyandroid.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.dalviria.easyandroid.easypermission.PermissionHelper;

import java.util.List;

/**
 * 用于处理与位置相关的操作的实用方法
 */
public class LocationUtils {
    /**
     * 通过 GPS 位置获取最后一个已知位置
     *
     * @param context 上下文
     * @return 最后一个已知的位置
     */
    @SuppressLint("MissingPermission")
    public static Location getGpsLocation(Context context) {
        // Both coarse and fine location must be granted; otherwise the method returns null.
        if (PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return null;
    }

    /**
     * 通过 GPS 定位请求位置更新
     *
     * @param context  上下文 {@link Context}
     * @param time     两次更新之间的最小时间间隔（毫秒）
     * @param distance 两次更新之间的最小距离（米）
     * @param listener LocationListener {@link LocationListener}
     */
    @SuppressLint("MissingPermission")
    public static void requestGpsLocationUpdates(Context context, long time, float distance, LocationListener listener) {
        if (PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Registered on the caller's thread, which therefore needs a Looper.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, distance, listener);

            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null && listener != null) {
                // The last known fix is delivered at once so the listener does not wait for the
                // first update.
                listener.onLocationChanged(last);
            }
        }
    }

    /**
     * 通过 GPS 位置或被动位置获取最后一次已知位置
     * <p>Requires Permission:
     * {@link android.Manifest.permission#ACCESS_FINE_LOCATION ACCESS_FINE_LOCATION}</p>
     *
     * @param context 上下文 {@link Context}
     */
    @SuppressLint("MissingPermission")
    public static Location getBestLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A latitude or longitude of exactly 0 counts as missing, so a real fix on the equator or
        // the prime meridian is also skipped.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                // Passive is the last fallback; no permission check is made here, so the caller
                // must hold location permission.
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        }
        return location;
    }

    /**
     * 获取最后一个已知的位置
     *
     * @param context 上下文 {@link Context}
     */
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation2(Context context) {
        Location location;
        // GPS takes precedence whenever it is enabled, even if its last fix is null and a network
        // fix exists.
        if (isGpsEnabled(context)) {
            location = getGpsLocation(context);
        } else if (isNetworkEnabled(context)) {
            location = getNetworkLocation(context);
        } else {
            location = null;
        }
        return location;
    }

    /**
     * 设置一个侦听器，用于接收由 GPS 位置或网络位置更新
     *
     * @param context  上下文 {@link Context}
     * @param time     两次更新之间的最小时间间隔（毫秒）
     * @param distance 两次更新之间的最小距离（米）
     * @param listener LocationListener {@link LocationListener}
     */
    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(Context context, long time, float distance, LocationListener listener) {
        // Only one provider is registered: network is used only when GPS is disabled, and nothing
        // happens when both are off.
        if (isGpsEnabled(context)) {
            requestGpsLocationUpdates(context, time, distance, listener);
        } else if (isNetworkEnabled(context)) {
            requestNetworkLocationUpdates(context, time, distance, listener);
        }
    }

    /**
     * 通过网络定位获取最后一个已知位置
     *
     * @param context 上下文 {@link Context}
     * @return 最后一个已知的位置
     */
    @SuppressLint("MissingPermission")
    public static Location getNetworkLocation(Context context) {
        if (PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    /**
     * 通过网络定位请求位置更新
     *
     * @param context  上下文 {@link Context}
     * @param time     两次更新之间的最小时间间隔（毫秒）
     * @param distance 两次更新之间的最小距离（米）
     * @param listener LocationListener {@link LocationListener}
     */
    @SuppressLint("MissingPermission")
    public static void requestNetworkLocationUpdates(Context context, long time, float distance, LocationListener listener) {
        if (PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, time, distance, listener);

            Location last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null && listener != null) {
                listener.onLocationChanged(last);
            }
        }
    }

    /**
     * 检查是否可以获得GPS 定位
     *
     * @param context 上下文 {@link Context}
     * @return GPS 定位是否可用
     */
    public static boolean isGpsProviderAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getAllProviders();
        return providers != null && providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * 检查网络位置是否可用
     *
     * @param context 上下文 {@link Context}
     * @return 网络位置是否可用
     */
    public static boolean isNetworkProviderAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getAllProviders();
        return providers != null && providers.contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 检查 GPS 定位是否开启
     *
     * @param context 上下文 {@link Context}
     * @return GPS 定位是否开启
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 检查位置是否开启
     *
     * @param context 上下文 {@link Context}
     * @return 是否开启位置服务
     */
    public static boolean isLocationEnabled(Context context) {
        return isGpsEnabled(context) || isNetworkEnabled(context);
    }

    /**
     * 检查网络定位是否开启
     *
     * @param context 上下文 {@link Context}
     * @return 网络定位是否开启
     */
    public static boolean isNetworkEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 打开位置服务设置
     *
     * @param context 上下文 {@link Context}
     */
    public static void openLocationSettings(Context context) {
        // NEW_TASK lets this start from a non-Activity context.
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 停止向侦听器发送位置更新
     *
     * @param context  上下文 {@link Context}
     * @param listener LocationListener {@link LocationListener}
     */
    public static void removeLocationUpdates(Context context, LocationListener listener) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The same listener instance given to requestLocationUpdates must be passed here.
        lm.removeUpdates(listener);
    }
}
