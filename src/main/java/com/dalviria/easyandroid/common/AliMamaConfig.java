package com.dalviria.easyandroid.common;

import android.content.Context;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;

/**
 * Remote config. The preload list stores each item with SpUtils under its own key, so a config
 * value is read back with that key. A missing key reads as "".
 */
public class AliMamaConfig {

    public static String getConfig(Context context, String key) {
        // A missing key reads as "", never null.
        return SpUtils.getString2(context, key, "");
    }

    /**
     * For values the server sends AES-encrypted (app secrets, push keys). Null when the value is
     * missing or cannot be decrypted.
     */
    public static String getConfigSecret(Context context, String key) {
        // Whatever getConfig returns, "" included, goes to decryption as it is.
        return EasyJinUtils.aesDecrypt(getConfig(context, key));
    }

    /**
     * The value stored for the current locale ("key_zh_CN"), else the plain key, else "".
     */
    public static String getLocalizedString(Context context, String key) {
        // The default "" applies only when neither key exists.
        return SpUtils.getLocalizedString(context, key, "");
    }
}
