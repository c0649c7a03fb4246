/*
 * Bridges WebView's CookieManager and OkHttp Cookie objects. getBasicCookieList builds fixed app
 * cookies for the server host. getCookie and getCookieList read the cookie string for a URL and
 * split it into name/value pairs. The setters write cookies back for a URL and then flush.
 * CookieManager calls are wrapped so that exceptions are logged, and reads then return an empty
 * string.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.PackageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;

public class EasyHttpCookie {

    public static List<Cookie> getBasicCookieList(Context context) {
        // getDomain turns a network URL into its host. Any other string is used, trimmed, as the
        // domain.
        String domain = getDomain(AppRemoteConfig.getServerUrl(context));
        List<Cookie> list = new ArrayList<>();
        list.add(new Cookie.Builder().domain(domain).path("/").name("easyweb").value("2001").build());
        list.add(new Cookie.Builder().domain(domain).path("/").name("target").value("blank").build());
        list.add(new Cookie.Builder().domain(domain).path("/").name("navbar").value("0").build());
        list.add(new Cookie.Builder().domain(domain).path("/").name("count").value("" + EasyHttp.getPageSize(context)).build());
        list.add(new Cookie.Builder().domain(domain).path("/").name("verCode").value("" + PackageUtil.getVersionCode(context)).build());
        list.add(new Cookie.Builder().domain(domain).path("/").name("appPackage").value("" + context.getPackageName()).build());
        // The locale comes from the resource configuration rather than from Locale.getDefault.
        Locale locale = context.getResources().getConfiguration().locale;
        String lang;
        // toLanguageTag needs API 21. Older devices send only the language code, such as zh
        // instead of zh-CN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lang = locale.toLanguageTag();
        } else {
            lang = locale.getLanguage();
        }
        lang = lang.replace("_", "-");
        list.add(new Cookie.Builder().domain(domain).path("/").name("lang").value("" + lang).build());
        return list;
    }

    public static String getCookie(String str) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // The empty string below is returned only when CookieManager throws.
            return cookieManager.getCookie(str);
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
        return "";
    }

    public static List<Cookie> getCookieList(String str) {
        List<Cookie> list = new ArrayList<>();
        String domain = getDomain(str);
        String cookie = getCookie(str);
        if (!TextUtils.isEmpty(cookie)) {
            // The string is split on ; and then each part on =, so a=b=c keeps only b as its
            // value.
            String[] split = cookie.split(";");
            for (int i = 0; split.length > 0 && i < split.length; i++) {
                String[] split2 = split[i].split("=");
                // A bare name with no = becomes a cookie with an empty value.
                if (split2.length == 1) {
                    list.add(new Cookie.Builder().domain(domain).path("/").name(split2[0].trim()).value("").build());
                }
                if (split2.length > 1) {
                    list.add(new Cookie.Builder().domain(domain).path("/").name(split2[0].trim()).value(split2[1].trim()).build());
                }
            }
        }
        return list;
    }

    private static String getDomain(String str) {
        return (URLUtil.isNetworkUrl(str) ? Uri.parse(str).getHost() : str).trim();
    }

    public static void removeAllCookie(Context context) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookie acceptance is enabled before clearing, and flush persists the cleared store.
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
    }

    public static void setCookie(Context context, String str, String str2) {
        // An empty cookie string writes nothing.
        if (!TextUtils.isEmpty(str2)) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(str, str2);
                cookieManager.flush();
            } catch (Exception e) {
                LogUtils.error(e, e.getMessage());
            }
        }
    }

    public static void setCookieList(Context context, String str, List<Cookie> list) {
        if (list != null && list.size() > 0) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                Iterator<Cookie> it = list.iterator();
                while (it.hasNext()) {
                    // Each cookie is written in its toString form, one call per cookie, with a
                    // single flush afterwards.
                    cookieManager.setCookie(str, it.next().toString());
                }
                cookieManager.flush();
            } catch (Exception e) {
                LogUtils.error(e, e.getMessage());
            }
        }
    }

    /**
     * Returns the trimmed value of the first cookie named str2 for the URL str. It returns an
     * empty string when the cookie is absent or has no value.
     */
    public static String getCookie(String str, String str2) {
        String cookie = getCookie(str);
        if (!TextUtils.isEmpty(cookie)) {
            String[] split = cookie.split(";");
            for (int i = 0; split.length > 0 && i < split.length; i++) {
                String[] split2 = split[i].split("=");
                if (split2.length > 1 && TextUtils.equals(str2, split2[0].trim())) {
                    return split2[1].trim();
                }
            }
        }
        return "";
    }

    public static void setCookie(Context context, String str, String str2, String str3) {
        String domain = getDomain(str);
        // The cookie gets the URL's host as its domain and / as its path, and is then written
        // through the string setter.
        Cookie build = new Cookie.Builder().domain(domain).path("/").name(str2).value(str3).build();
        setCookie(context, str, build.toString());
    }
}
