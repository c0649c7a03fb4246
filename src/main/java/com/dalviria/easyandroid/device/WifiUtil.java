/*
 * Returns the system WifiManager, fetched from the application context rather than the caller's
 * context.
 */
package com.dalviria.easyandroid.device;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 获取wifi管理器
 */

public class WifiUtil {
    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
