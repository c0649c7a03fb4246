package com.dalviria.easyandroid.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalviria.easyandroid.R;

public class ScreenUtil {
    public static int getStatusBarHeight(Context context) {
        // Reads the platform's own dimension. Returns 0 when the resource is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Lays the content out under the status bar, which is tinted black at the given alpha (0 =
     * fully transparent). The view, if any (a title bar), is moved down by the status bar height
     * once, so it stays below the bar.
     */
    public static void setTranslucentForView(Activity activity, int alpha, View offsetView) {
        Window window = activity.getWindow();
        // The translucent flag must be off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Alpha runs from 0 to 255: 0 gives a clear bar, and 255 gives solid black.
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN draws content under the bar, and LAYOUT_STABLE keeps the insets fixed.
        // OR keeps the other flags already set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        adjustTopMargin(activity, 0, offsetView);
    }

    /**
     * Adds the status bar height plus extraMargin to the view's top margin, once per view.
     */
    public static void adjustTopMargin(Activity activity, int extraMargin, View view) {
        // The tag makes a second call a no-op, so the margin is never added twice. Views without
        // margin params are left unchanged and untagged.
        if (view == null || Boolean.TRUE.equals(view.getTag(R.id.screen_util_offset_tag))) {
            return;
        }
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin += getStatusBarHeight(activity) + extraMargin;
            view.setLayoutParams(lp);
            view.setTag(R.id.screen_util_offset_tag, Boolean.TRUE);
        }
    }

    /**
     * A solid status bar: the color darkened by alpha (0 = the color itself).
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Blends toward black with rounding: red 200 at alpha 51 gives a = 0.8 and 200 * 0.8 + 0.5
        // = 160.5, so 160. Alpha 255 gives black.
        float a = 1 - alpha / 255f;
        window.setStatusBarColor(Color.argb(0xff, (int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5)));
    }

    /**
     * Dark status bar icons, for a light bar background (API 23+).
     */
    public static void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Light status bar icons, for a dark bar background (API 23+).
     */
    public static void setDarkStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Clears only the light bit and leaves the other flags.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
