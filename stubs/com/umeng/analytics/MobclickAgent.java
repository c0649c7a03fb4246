// Stand-in for the Umeng analytics SDK (com.umeng.analytics, not served by any registry): events,
// pages, sign-in and errors are written to the log (tag "MobclickAgent") instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Only AUTO exists here; Umeng's PageMode also has MANUAL and legacy modes.
     */
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d(TAG, "page collection mode " + mode);
    }

    public static void setCheckDevice(boolean check) {
        Log.d(TAG, "check device " + check);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.d(TAG, "event " + eventId + " " + map);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onProfileSignIn(String id) {
        Log.d(TAG, "sign in " + id);
    }

    public static void onProfileSignIn(String provider, String id) {
        Log.d(TAG, "sign in " + provider + " " + id);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "sign off");
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "error " + error);
    }

    public static void reportError(Context context, Throwable throwable) {
        Log.d(TAG, "error", throwable);
    }
}
