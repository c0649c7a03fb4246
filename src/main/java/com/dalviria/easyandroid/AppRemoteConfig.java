/*
 * Reads remotely supplied settings that SpUtils stores under fixed keys, and falls back to
 * built-in defaults when they are missing. It gives the download and server URLs, and it decides
 * whether ads appear. That decision first asks isStoreInfoMatched, which compares the store's
 * stored version code and channel with those of the installed package.
 */
package com.dalviria.easyandroid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.PackageUtil;

public class AppRemoteConfig {
    public static String getApkUrl(Context context) {
        String url = SpUtils.getString2(context, "apk_url", "");
        // A stored value is used only if it is a non-empty http or https URL. Anything else gets
        // the default address, which for the APK carries this app's package name.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            return url;
        }

        return "https://download-portal.example/download?pkgname=" + context.getPackageName();
    }

    public static String getServerUrl(Context context) {
        String url = SpUtils.getString2(context, "server_url", "");

        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            return url;
        }

        return "https://download-portal.example";
    }

    /**
     * 是否需要显示广告
     */
    public static boolean shouldShowAd(Context context) {
        boolean storeInfoMatched = isStoreInfoMatched(context);

        // Ads appear only when the store info does not match and show_ad is exactly "1". Being
        // offline counts as a match, so no ads are shown offline.
        return !storeInfoMatched && TextUtils.equals(SpUtils.getString2(context, "show_ad", "0"), "1");
    }

    /**
     * 检查应用商店信息版本信息是否匹配
     */
    public static boolean isStoreInfoMatched(Context context) {
        long verCode = PackageUtil.getVersionCode(context);
        String channel = PackageUtil.getMetaDataValue(context, "UMENG_CHANNEL");

        // Both defaults are the app's own values, so missing keys count as a match.
        String storeVerCode = SpUtils.getString2(context, "store_vercode", verCode + "");
        String storeChannel = SpUtils.getString2(context, "store_channel", channel + "");

        // 无网络时一律匹配
        return !NetworkUtils.isConnected(context) || TextUtils.equals(storeVerCode, verCode + "") && (TextUtils.isEmpty(storeChannel) || storeChannel.contains(channel));
    }
}
