// Stand-in for the Umeng common SDK (com.umeng.commonsdk, not served by any registry): keeps the
// app key and channel it is given and writes the setup to the log (tag "UMConfigure").
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static String appKey;
    public static String channel;

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "log enabled " + enabled);
    }

    public static void setProcessEvent(boolean enabled) {
        Log.d(TAG, "process event " + enabled);
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        Log.d(TAG, "preInit " + key + " " + channelName);
    }

    /**
     * The push secret is dropped and nothing starts, unlike Umeng, whose init starts the SDK with
     * these values.
     */
    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
        Log.d(TAG, "init " + key + " " + channelName + " " + deviceType);
    }
}
