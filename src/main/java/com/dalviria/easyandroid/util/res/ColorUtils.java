package com.dalviria.easyandroid.util.res;

import android.graphics.Color;

/**
 * 颜色处理.
 */
public class ColorUtils {

    /**
     * 把color转成十六进制字符串.
     *
     * @param color 颜色
     * @return 十六进制字符串，如#ffff0000
     */
    public static String toHexColor(int color) {
        StringBuilder result = new StringBuilder();
        result.append("#");
        String aHex = Integer.toHexString(Color.alpha(color));
        String rHex = Integer.toHexString(Color.red(color));
        String gHex = Integer.toHexString(Color.green(color));
        String bHex = Integer.toHexString(Color.blue(color));
        // toHexString drops leading zeros, so a channel of 5 gives "5" and is padded to "05" to
        // keep eight digits after '#'.
        if (aHex.length() == 1) {
            aHex = "0" + aHex;
        }
        if (rHex.length() == 1) {
            rHex = "0" + rHex;
        }
        if (gHex.length() == 1) {
            gHex = "0" + gHex;
        }
        if (bHex.length() == 1) {
            bHex = "0" + bHex;
        }
        result.append(aHex);
        result.append(rHex);
        result.append(gHex);
        result.append(bHex);
        return result.toString();
    }

    /**
     * 改变颜色的alpha值.
     *
     * @param alpha 透明度，0~1
     * @param color 待处理的color
     * @return 新值
     */
    public static int withAlpha(float alpha, int color) {
        // Clamps alpha to 0..255, so 1.5 gives 255 and -0.2 gives 0; 0.5 truncates to 127.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    /**
     * 判断一个颜色是不是浅色.
     *
     * @param color 颜色
     * @return true：是浅色；false：不是浅色
     */
    public static boolean isLightColor(int color) {
        // Uses weighted luminance: light when 1 - luminance/255 is below 0.5, i.e. the luminance
        // exceeds 127.5. Pure blue gives 1 - 29.07/255 ≈ 0.886, so it is not light.
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5;
    }
}
