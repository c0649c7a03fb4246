package com.dalviria.easyandroid.common;

import android.content.Context;
import android.text.TextUtils;

public class ErrorUtils {

    /**
     * The server's message when it has one, else the caller's default text.
     */
    public static String getMessage(Context context, String message, String defaultMessage) {
        // Both null and "" fall back to the default.
        return TextUtils.isEmpty(message) ? defaultMessage : message;
    }
}
