/*
 * Persists values in SharedPreferences with one private file per key: each key is lowercased and
 * used as both the file name and the entry name, and every value is stored as a string. Typed
 * getters read through getString2 and parse the text, falling back to the caller's default when
 * the key is absent or parsing fails. Typed putters format the value and write it through
 * putString2. Booleans are stored as "1" or "0", and localized strings use a locale-suffixed key
 * when such an entry exists.
 */
package com.dalviria.easyandroid.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;

import java.util.Locale;

public class SpUtils {
    public static void clear2(Context context, String key) {
        // Empties the whole file named after the key, not just one entry.
        getPrefs(context, toLowerKey(key)).edit().clear().apply();
    }

    public static double getDouble(Context context, String key, double defaultValue) {
        try {
            return Double.parseDouble(getString2(context, toLowerKey(key), defaultValue + ""));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        try {
            return Float.parseFloat(getString2(context, toLowerKey(key), defaultValue + ""));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // The default is passed as text so that an absent key parses back to it. With default 3,
        // an absent key reads "3" and returns 3, while a stored "1.5" fails to parse and also
        // returns 3.
        try {
            return Integer.parseInt(getString2(context, toLowerKey(key), defaultValue + ""));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(Context context, String key, long defaultValue) {
        try {
            return Long.parseLong(getString2(context, toLowerKey(key), defaultValue + ""));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getString2(Context context, String key, String defaultValue) {
        try {
            // An absent key returns defaultValue untrimmed and possibly null. Any exception while
            // reading, such as a non-string value under the key, also returns defaultValue.
            if (getPrefs(context, toLowerKey(key)).contains(toLowerKey(key))) {
                return getPrefs(context, toLowerKey(key)).getString(toLowerKey(key), defaultValue + "").trim();
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            // Only a stored 1 means true. A non-numeric value such as "true" fails to parse and
            // gives defaultValue.
            return Integer.parseInt(getString2(context, toLowerKey(key), (defaultValue ? "1" : "0"))) == 1;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getEncryptedString(Context context, String key, String defaultValue) {
        try {
            // The default is encrypted before it is used as the fallback, so an absent key
            // decrypts back to it. An empty result or any exception also gives defaultValue.
            String value = EasyJinUtils.aesDecrypt(getString2(context, toLowerKey(key), EasyJinUtils.aesEncrypt(defaultValue) + ""));
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static SharedPreferences getPrefs(Context context, String key) {
        return context.getSharedPreferences(toLowerKey(key), Context.MODE_PRIVATE);
    }

    public static String getLocalizedString(Context context, String key, String defaultValue) {
        try {
            if (getPrefs(context, toLowerKey(localizedKey(context, key))).contains(toLowerKey(localizedKey(context, key)))) {
                return getPrefs(context, toLowerKey(localizedKey(context, key))).getString(toLowerKey(localizedKey(context, key)), defaultValue + "").trim();
            }
            return getString2(context, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String localizedKey(Context context, String key) {
        Locale locale = context.getResources().getConfiguration().locale;
        String languageTag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            languageTag = locale.toLanguageTag();
        } else {
            languageTag = locale.getLanguage();
        }
        // A zh-CN locale turns "title" into "title_zh_CN" on API 21 and later, but into "title_zh"
        // before that. The suffixed key is returned only if an entry already exists under it.
        String newKey = key + "_" + languageTag.replace("-", "_");
        if (getPrefs(context, toLowerKey(newKey)).contains(toLowerKey(newKey))) {
            return newKey;
        }
        return key;
    }

    public static String toLowerKey(String key) {
        // Locale.US keeps the mapping from key to file name independent of the device locale.
        return key.toLowerCase(Locale.US);
    }

    public static void remove2(Context context, String key) {
        getPrefs(context, toLowerKey(key)).edit().remove(toLowerKey(key)).apply();
    }

    public static void putDouble(Context context, String key, double value) {
        putString2(context, toLowerKey(key), value + "");
    }

    public static void putFloat(Context context, String key, float value) {
        putString2(context, toLowerKey(key), value + "");
    }

    public static void putInt(Context context, String key, int value) {
        putString2(context, toLowerKey(key), value + "");
    }

    public static void putLong(Context context, String key, long value) {
        putString2(context, toLowerKey(key), value + "");
    }

    public static void putString2(Context context, String key, String value) {
        getPrefs(context, toLowerKey(key)).edit().putString(toLowerKey(key), value + "").apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putString2(context, toLowerKey(key), value ? "1" : "0");
    }

    public static void putEncryptedString(Context context, String key, String value) {
        putString2(context, toLowerKey(key), EasyJinUtils.aesEncrypt(value) + "");
    }

    public static void putLocalizedString(Context context, String key, String value) {
        // Until an entry exists under the suffixed key, localizedKey returns the plain key, so
        // this writes under the plain key.
        getPrefs(context, toLowerKey(localizedKey(context, key))).edit().putString(toLowerKey(localizedKey(context, key)), value + "").apply();
    }
}
