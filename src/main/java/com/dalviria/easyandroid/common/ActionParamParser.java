package com.dalviria.easyandroid.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.device.PackageUtil;

/**
 * Builds and parses the key-value params of app requests and actions.
 */
public class ActionParamParser {

    /**
     * The params every app request starts from: the app package and its version code, the same
     * values the basic cookies carry. The user is known to the server by the token cookie.
     */
    public static ArrayMap<String, String> createParams(Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("appPackage", context.getPackageName());
        // The version code as a decimal string.
        params.put("verCode", "" + PackageUtil.getVersionCode(context));
        return params;
    }

    /**
     * Splits "a=1&b=2" on '&', then each pair at its first '=' (so a value may hold '=', such as
     * JSON or base64). Values are taken as they are, not URL-decoded. Pairs without '=' or with an
     * empty name are skipped, so null, "" and "null" give an empty map, never null.
     */
    public static ArrayMap<String, String> parseParams(String query) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            // index > 0 skips pairs without '=' and pairs with an empty name, such as "=x".
            if (index > 0) {
                // "data=a=b" gives data -> "a=b"; a repeated name keeps the last value.
                params.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return params;
    }
}
