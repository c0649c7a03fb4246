/*
 * Captures bitmaps of an activity window or of a single view through the view drawing cache. Each
 * capture copies the cached bitmap before the cache is destroyed, so the result stays valid
 * afterwards. Any exception during capture is turned into a null result.
 */
package com.dalviria.easyandroid.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.dalviria.easyandroid.screen.ScreenUtil;

/**
 * 屏幕截图管理器
 */

public class ScreenshotUtil {
    /**
     * 截取屏幕截图，包含状态栏
     */
    public static Bitmap captureScreen(Activity activity) {
        return captureScreen(activity, false);
    }

    /**
     * 截取屏幕截图
     *
     * @param isStatusBar 为true时裁掉状态栏
     */
    public static Bitmap captureScreen(Activity activity, boolean isStatusBar) {
        try {
            // 获取屏幕
            View dView = activity.getWindow().getDecorView();
            // Enabling the cache lets getDrawingCache render the decor view; the bitmap may still
            // be null, which the branches below handle.
            dView.setDrawingCacheEnabled(true);
            Bitmap bitmap = dView.getDrawingCache();
            if (bitmap != null && isStatusBar) {
                int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
                // Cuts statusBarHeight rows off the top and sizes the rest from the display
                // metrics; e.g. a 72 px bar on a 1080 by 2340 display gives a 1080 by 2268 bitmap
                // starting at y 72.
                Bitmap ret = Bitmap.createBitmap(bitmap, 0, statusBarHeight, activity
                        .getResources().getDisplayMetrics().widthPixels,
                        activity.getResources().getDisplayMetrics().heightPixels
                                - statusBarHeight);
                if (ret != null) {
                    // Copying to ARGB_8888 detaches the result from the cache that is destroyed on
                    // the next line.
                    ret = ret.copy(Bitmap.Config.ARGB_8888, false);
                }
                dView.destroyDrawingCache();
                return ret;
            } else {
                Bitmap bmp = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                dView.destroyDrawingCache();
                return bmp;
            }

        } catch (Exception e) {

            return null;
        }
    }

    public static Bitmap captureView(View view) {
        return captureView(view, false);
    }

    /**
     * 截取视图截图
     *
     * @param view                  要截屏的视图
     */
    @SuppressLint("NewApi")
    public static Bitmap captureView(View view, boolean isNecessaryForOpenGL) {
        try {

            view.setDrawingCacheEnabled(true);
            // For a view not yet laid out, measuring with UNSPECIFIED and laying out at the
            // measured size gives it a nonzero size to draw.
            if (isNecessaryForOpenGL) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            view.buildDrawingCache(true);
            // Copies the cache before it is disabled and destroyed; a null cache throws here and
            // the catch returns null.
            Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();

            return bmp;
        } catch (Exception e) {

            return null;
        }
    }
}
