package com.dalviria.easyandroid.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * Extras read whatever their stored type: EasyTypeAction puts every arg as a String, other
 * callers put ints, so an int extra may be a number or its text.
 */
public class IntentExtras {

    public static int getInt(Intent intent, String key, int defaultValue) {
        Object value = getExtra(intent, key);
        // Long or Double extras are narrowed by intValue, so 2.9 reads as 2.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                // Text is trimmed first, so " 42 " reads 42; a text that is not a whole int gives
                // the default.
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String getString(Intent intent, String key, String defaultValue) {
        Object value = getExtra(intent, key);
        // A non-text extra comes back as its toString, so an int 7 gives "7".
        return value == null ? defaultValue : value.toString();
    }

    @SuppressWarnings("deprecation")
    private static Object getExtra(Intent intent, String key) {
        // A null intent or one without extras reads as a missing key.
        Bundle extras = intent == null ? null : intent.getExtras();
        return extras == null ? null : extras.get(key);
    }
}
