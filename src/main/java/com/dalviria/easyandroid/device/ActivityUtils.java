package com.dalviria.easyandroid.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalviria.easyandroid.EasyTypeAction;

/**
 * 处理 Activity 相关操作的工具类
 */
public class ActivityUtils {
    /**
     * 检查应用程序内的 Activity 是否可用
     *
     * @param context 上下文
     * @param pkg     Activity 包名
     * @param cls     Activity 类名
     * @return Activity 是否可用
     */
    public static boolean isActivityAvailable(Context context, String pkg, String cls) {
        // The class name is passed through resolveStringResource first, so callers may pass a
        // string resource reference instead of a literal name.
        return canResolveIntent(context, new Intent().setClassName(pkg, EasyTypeAction.resolveStringResource(context, cls)));
    }

    /**
     * 检查 Intent 是否可以被解析
     *
     * @param context 上下文
     * @param intent  Intent
     * @return Intent 是否可以被解析
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // Null context or intent yields false rather than throwing; MATCH_DEFAULT_ONLY limits
        // matches to activities that accept the default category.
        return context != null && intent != null && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * 检查 Activity 是否已销毁
     *
     * @param activity {@link Activity}
     * @return Activity 是否已销毁
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers can use this as a single guard before
        // touching UI.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
