// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): the app ids,
// secrets and file provider authorities of the platforms, kept as given.
package com.umeng.socialize;

public class PlatformConfig {
    public static String qqAppId, qqAppKey, qqFileProvider;
    public static String weixinAppId, weixinAppSecret, weixinFileProvider;
    public static String sinaAppKey, sinaAppSecret, sinaRedirectUrl, sinaFileProvider;

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
        qqAppKey = appKey;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        sinaAppKey = appKey;
        sinaAppSecret = appSecret;
        sinaRedirectUrl = redirectUrl;
    }

    public static void setSinaFileProvider(String authority) {
        sinaFileProvider = authority;
    }
}
