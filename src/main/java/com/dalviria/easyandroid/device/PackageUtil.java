/*
 * Thin wrappers around PackageManager lookups for this app or another package. Each lookup catches
 * NameNotFoundException and returns a fallback instead: null for info objects, 0 for the version
 * code, false for the permission check, and an empty string or Bundle for meta-data. Methods whose
 * names end in 3 take the caller's own package or context and pass the flag value 16384 to the
 * matching method ending in 2, which accepts explicit flags.
 */
package com.dalviria.easyandroid.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * 操作{@link PackageManager}相关类
 */

public class PackageUtil {

    public static ActivityInfo getActivityInfo3(Context context, String clazzName) {
        return getActivityInfo2(context, clazzName, 16384);
    }

    public static ActivityInfo getActivityInfo2(Context context, String clazzName, int flags) {
        // The ComponentName is built from the context, so clazzName is looked up inside the
        // caller's own package; a class that is not registered there yields null.
        ComponentName componentName = new ComponentName(context, clazzName);
        try {
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, flags);
            return activityInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo3(Context context) {
        return getApplicationInfo2(context, context.getPackageName(), 16384);
    }

    public static ApplicationInfo getApplicationInfo2(Context context, String pkg, int flags) {
        try {

            return context.getPackageManager().getApplicationInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * PackageManager returns null when the package is not installed or has no launcher activity.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * An empty Bundle is returned only when the app info cannot be found; an app that declares no
     * meta-data may still give a null metaData here.
     */
    public static Bundle getMetaData(Context context) {
        ApplicationInfo applicationInfo = getApplicationInfo2(context, context.getPackageName(), PackageManager.GET_META_DATA);
        if (applicationInfo != null) {
            return applicationInfo.metaData;
        }
        return new Bundle();
    }

    public static String getMetaDataValue(Context context, String key) {
        Bundle bundle = getMetaData(context);
        // The null check covers apps without any meta-data entries.
        if (bundle != null && bundle.containsKey(key)) {
            // String concatenation turns any stored type into text, e.g. an integer value 5
            // becomes "5".
            return bundle.get(key) + "";
        }
        return "";
    }

    public static PackageInfo getPackageInfo3(Context context) {
        return getPackageInfo2(context, context.getPackageName(), 16384);
    }

    public static PackageInfo getPackageInfo2(Context context, String packageName, int flags) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ActivityInfo getReceiverInfo3(Context context, String clazzName) {
        return getReceiverInfo2(context, clazzName, 16384);
    }

    public static ActivityInfo getReceiverInfo2(Context context, String clazzName, int flags) {
        ComponentName componentName = new ComponentName(context, clazzName);
        PackageManager packageManager = context.getPackageManager();
        try {
            ActivityInfo activityInfo = packageManager.getReceiverInfo(componentName, flags);
            return activityInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ServiceInfo getServiceInfo3(Context context, String clazzName) {
        return getServiceInfo2(context, clazzName, 16384);
    }

    public static ServiceInfo getServiceInfo2(Context context, String clazzName, int flags) {
        ComponentName componentName = new ComponentName(context, clazzName);
        PackageManager packageManager = context.getPackageManager();
        try {
            ServiceInfo serviceInfo = packageManager.getServiceInfo(componentName, flags);
            return serviceInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static long getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName(), 16384);
    }

    /**
     * Android P and later report the full long version code, while earlier versions only have the
     * int field; a package that is not installed gives 0.
     */
    public static long getVersionCode(Context context, String pkgName, int flags) {
        PackageInfo packageInfo = getPackageInfo2(context, pkgName, flags);
        if (packageInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        }
        return 0L;
    }

    /**
     * 检查是否有某些权限
     *
     * @param permissions 检查的权限
     * @return true可用 false不可用
     */
    public static boolean hasRequestedPermissions(Context context, String... permissions) {
        // Compares against the permissions the app's manifest requests, not those the user has
        // granted.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> mRequestedPermissions = Arrays.asList(packageInfo.requestedPermissions != null ? packageInfo.requestedPermissions : new String[0]);
            // Returns false when no permissions are passed or the app declares none. Otherwise it
            // returns true only if every passed permission is declared; for example, asking for
            // two where one is missing gives false.
            if (mRequestedPermissions.size() > 0 && permissions.length > 0) {
                boolean allContains = true;
                for (String permission : permissions) {
                    if (!mRequestedPermissions.contains(permission)) {
                        allContains = false;
                        break;
                    }
                }
                return allContains;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
