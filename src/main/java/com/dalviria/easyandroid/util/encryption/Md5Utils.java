/*
 * Computes the MD5 digest of a string's bytes and renders it as 32 lowercase hex characters.
 * md5Hex does the work, and md5HexUpper upper-cases its result.
 */
package com.dalviria.easyandroid.util.encryption;

import android.annotation.SuppressLint;

import com.dalviria.easyandroid.common.LogUtils;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * MD5加密工具
 */
@SuppressLint("DefaultLocale")
public class Md5Utils {
    /**
     * 获取MD5大写结果
     *
     * @param content 需要加密的字符串
     * @return MD5结果大写
     */
    public static String md5HexUpper(String content) {
        return md5Hex(content).toUpperCase(Locale.US);
    }

    /**
     * 获取MD5结果
     *
     * @param content 需要加密的字符串
     * @return MD5结果，失败时为null
     */
    public static String md5Hex(String content) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() with no argument encodes with the platform default charset, so non-ASCII
            // input is hashed in that encoding.
            digest.update(content.getBytes());
            byte[] md = digest.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            int i = 0;
            while (i < 16) {
                byte b = md[i];
                // The byte is sign-extended to int before the shift, so the 0xf mask keeps only
                // the high nibble. For example, byte 0xA7 (-89) gives 'a' here and '7' on the next
                // line.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
                i++;
            }

            // 转换结果为字符串
            result = new String(str);
            result = result.toLowerCase(Locale.US);

        } catch (Exception exception) {
            // On any exception the error is logged and result stays null, which is what the method
            // returns.
            LogUtils.error(exception, exception.getMessage());
        }

        return result;
    }
}
