package com.dalviria.easyandroid.util.res;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸处理.
 */
public class DimensionUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素).
     *
     * @param context 上下文
     * @param dpValue 待转换的dp单位值
     * @return 转换成px单位的int类型
     */
    public static int dpToPx(Context context, float dpValue) {
        // 判断是否有配置easy_dp_*,如果没有配置，就按dp换算
        String dpX = "easy_dp_";
        // Whole values give names like easy_dp_12; 1.5 gives easy_dp_1_5, so overrides must use
        // that naming.
        if (Math.ceil(dpValue) == Math.floor(dpValue)) {
            dpX += (int) dpValue;
        } else {
            dpX += ("" + dpValue).replace(".", "_");
        }
        int dpId = ResourceUtils.getDimenId(context, dpX);
        // A dimen resource with the matching name overrides density-based conversion, letting apps
        // tune sizes per screen.
        if (dpId > 0) {
            return (int) context.getResources().getDimension(dpId);
        } else {
            // 按屏幕密度换算
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * 根据手机的分辨率从px(像素)的单位转成为dp.
     *
     * @param context 上下文
     * @param pxValue 此单位的值
     * @return 转换后的值
     */
    public static float pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * 根据手机的分辨率从px(像素)的单位转成为sp.
     *
     * @param context 上下文
     * @param pxValue 此单位的值
     * @return 转换后的值
     */
    public static float pxToSp(Context context, float pxValue) {
        // scaledDensity includes the user's font scale, so the result changes with the system text
        // size setting.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / scale;
    }

    /**
     * 根据手机的分辨率从sp的单位转成为px(像素).
     *
     * @param context 上下文
     * @param spValue 待转换的sp单位值
     * @return 转换成px单位的int类型
     */
    public static int spToPx(Context context, float spValue) {
        // 判断是否有配置easy_sp_*,如果没有配置，就按sp换算
        String spx = "easy_sp_";
        if (Math.ceil(spValue) == Math.floor(spValue)) {
            spx += (int) spValue;
        } else {
            // Float-to-string conversion can give forms like 1.0E-4, which produce names that no
            // resource will match.
            spx += ("" + spValue).replace(".", "_");
        }
        int spId = ResourceUtils.getDimenId(context, spx);
        if (spId > 0) {
            return (int) context.getResources().getDimension(spId);
        } else {
            // 按屏幕缩放密度换算
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
        }
    }
}
