package com.dalviria.easyandroid.common;

import android.util.Log;

/**
 * Two levels only: debug for traces, error for failures (with or without the exception).
 */
public class LogUtils {
    /**
     * Every log goes under this one tag, so filtering by it shows them all.
     */
    private static final String TAG = "EasyAndroid";

    public static void debug(String message) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable, String message) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
