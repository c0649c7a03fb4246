/*
 * Applies a font scale saved in shared preferences, 1.0 by default, to the resources of an
 * activity's contexts or a fragment's context. It sets the configuration's fontScale and pushes it
 * with updateConfiguration.
 */
package com.dalviria.easyandroid.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import com.dalviria.easyandroid.common.SpUtils;

/**
 * 设置字体缩放比例
 */
public class FontScaleUtils {
    /**
     * 应用字体缩放比例到传入 Activity 的上下文中
     *
     * @param activity {@link Activity}
     */
    public static void applyFontScaleToActivity(Activity activity) {
        if (activity != null) {
            // Both the application context and the base context are updated, so text sized through
            // either one's resources uses the saved scale.
            applyFontScaleToContext(activity.getApplicationContext());
            applyFontScaleToContext(activity.getBaseContext());
        }
    }

    /**
     * 应用字体缩放比例到传入 Context 中
     *
     * @param context {@link Context}
     */
    public static void applyFontScaleToContext(Context context) {
        float fontScale = SpUtils.getFloat(context, "font_scale_value", 1.0F);
        Configuration configuration = context.getResources().getConfiguration();
        // The configuration object is changed in place, then updateConfiguration applies it with
        // the current display metrics.
        configuration.fontScale = fontScale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * 应用字体缩放比例到 Fragment 中
     *
     * @param fragment {@link Fragment}
     */
    public static void applyFontScaleToFragment(Fragment fragment) {
        if (fragment != null) {
            applyFontScaleToContext(fragment.getContext());
        }
    }
}
