package com.dalviria.easyandroid.common;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

public class ClickUtils {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static final long MESSAGE_INTERVAL = 2000;
    // Starts one interval back, so the first click is never taken for a fast one.
    private static long lastClickTime = -FAST_CLICK_INTERVAL;
    /**
     * 0 means no message is up; a real time is never 0 after boot, so only a reset or the first
     * start holds it.
     */
    private static long lastMessageTime;

    /**
     * True when called again within 500 ms of the last call that returned false, so the click
     * that returns true is ignored by the caller. A clock behind the last click (a new boot) starts
     * over.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now >= lastClickTime && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * "Press again to exit": the first call shows the message; a second call within 2 s, while
     * the message is still up, runs the activity's onBackPressed.
     */
    public static void showMessage(Context context, String message) {
        long now = SystemClock.elapsedRealtime();
        // Any context other than an Activity only ever shows the message, never goes back.
        if (context instanceof Activity && lastMessageTime > 0 && now >= lastMessageTime && now - lastMessageTime < MESSAGE_INTERVAL) {
            // Cleared so a third press shows the message again instead of going back twice.
            lastMessageTime = 0;
            ((Activity) context).onBackPressed();
        } else {
            lastMessageTime = now;
            ToastUtils.showToastText(context, message);
        }
    }
}
