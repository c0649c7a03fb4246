/*
 * Answers package questions through PackageManager: whether this app may install apps from unknown
 * sources, whether a package counts as installed, and whether a package is marked debuggable. A
 * package counts as installed when PackageUtil.getLaunchIntent returns a non-null intent for it.
 */
package com.dalviria.easyandroid.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * 处理包相关操作的工具类
 */
public class PackageUtils {
    /**
     * 检查是否允许来自未知来源的应用
     *
     * @param context 上下文
     * @return 是否允许来自未知来源的应用
     */
    public static boolean canInstallUnknownApps(Context context) {
        // Below API 26 (O) the result is always true. From O on it is false only when the manifest
        // requests REQUEST_INSTALL_PACKAGES and canRequestPackageInstalls returns false. For
        // example, an app without that permission gets true, and so does one whose package info or
        // permission list is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo2(context, context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null && requestedPermissions.length > 0) {
                    boolean has = false;
                    for (String requestedPermission : requestedPermissions) {
                        if (TextUtils.equals(requestedPermission, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                            has = true;
                            break;
                        }
                    }
                    return !has || context.getPackageManager().canRequestPackageInstalls();
                }
            }
        }
        return true;
    }

    /**
     * 检查是否安装了应用
     *
     * @param context 上下文
     * @param pkg     应用包名
     * @return 应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        // A null context or an empty package name gives false without calling PackageUtil.
        return context != null && !TextUtils.isEmpty(pkg) && PackageUtil.getLaunchIntent(context, pkg) != null;
    }

    /**
     * 检查应用程序是否处于调试模式
     *
     * @param context 上下文
     * @return 应用程序是否处于调试模式
     */
    public static boolean isAppDebuggable(Context context) {
        // Runs the same check as isPackageDebuggable on the calling app's own package.
        return isPackageDebuggable(context, context.getPackageName());
    }

    /**
     * 检查应用程序是否处于调试模式
     *
     * @param context 上下文
     * @param pkg     应用包名
     * @return 应用程序是否处于调试模式
     */
    public static boolean isPackageDebuggable(Context context, String pkg) {
        boolean debuggable = false;
        try {
            // An unknown package name makes getPackageInfo throw, and the catch turns that into
            // false.
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            // FLAG_DEBUGGABLE reflects the manifest's android:debuggable attribute, which debug
            // builds normally turn on.
            if (info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
        } catch (Exception e) {
            // ignore
        }
        return debuggable;
    }
}
