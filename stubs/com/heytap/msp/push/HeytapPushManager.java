// Stand-in for HeyTap push (com.heytap.msp.push, not served by any registry): registration gives
// a registration id made and kept on this device (there is no push server) and answers
// onRegister with code 0, as the SDK does on success.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static Context appContext;

    public static void init(Context context, boolean debug) {
        appContext = context.getApplicationContext();
    }

    /**
     * The app key and secret are ignored; the SDK registers with them.
     */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("heytap_push_stand_in", Context.MODE_PRIVATE);
        String registerId = preferences.getString("register_id", "");
        if (registerId.isEmpty()) {
            registerId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("register_id", registerId).apply();
        }
        callback.onRegister(0, registerId);
    }

    /**
     * The SDK shows the system's notification permission request; the stand-in only logs it.
     */
    public static void requestNotificationPermission() {
        Log.d("HeytapPushManager", "notification permission requested" + (appContext == null ? " before init" : ""));
    }
}
