/*
 * Provides static entry points for GET, POST and PUT requests, plus the parameter preparation that
 * POST uses. getRequestFullParams copies the caller's params and can add a timestamp shifted by a
 * stored offset, a random nonce and an MD5 signature. Last, it may replace everything with one
 * AES-encrypted JSON field. getSign sorts the key=value pairs together with a decrypted key entry
 * and hashes them joined with &.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.util.encryption.Md5Utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class EasyHttp {

    /**
     * Protocol-relative URLs such as //host/path get https: in front. Other values, including
     * null, pass through unchanged.
     */
    public static String checkHttpStart(String url) {
        if (url != null && url.startsWith("//")) {
            url = "https:" + url;
        }
        return url;
    }

    public static EasyHttpGet get(Context context) {
        return new EasyHttpGet(context);
    }

    public static int getPageSize(Context context) {
        // The stored page_size must be an integer string, or parseInt throws. The default is 20.
        int count = Integer.parseInt(SpUtils.getString2(context, "page_size", "20"));
        return count;
    }

    public static ArrayMap<String, String> getRequestFullParams(Context context, boolean requiresSign, boolean requiresTimestamp, boolean requiresNonce, boolean requiresEncryption, ArrayMap<String, String> params) {
        ArrayMap<String, String> full = new ArrayMap<>();
        // Works on a copy, so the added fields never reach the caller's map. Null params give an
        // empty map.
        for (int i = 0; params != null && i < params.size(); i++) {
            full.put(params.keyAt(i), params.get(params.keyAt(i)));
        }

        if (requiresTimestamp) {
            // The stored offset in milliseconds is added to the device clock, so an offset of -500
            // with a clock of 1000 gives "500".
            String timestamp = "" + (Long.parseLong(SpUtils.getString2(context, "timestamp_offset", "0")) + System.currentTimeMillis());
            full.put("timestamp", timestamp);
        }
        if (requiresNonce) {
            String nonce = "" + new SecureRandom().nextDouble();
            full.put("nonce", nonce);
        }
        // Signing runs after the timestamp and nonce are added, so the signature covers them.
        if (requiresSign) {
            String sign = getSign(context, full);
            if (!TextUtils.isEmpty(sign)) {
                full.put("sign", sign);
            }
        }
        // The signed map is encrypted as JSON. On success the returned map holds only the
        // encryption field.
        if (requiresEncryption) {
            ArrayMap<String, String> encryption = new ArrayMap<>();
            String paramsJson = GsonHelper.toJson2(full);
            String encryptionValue = EasyJinUtils.aesEncrypt(paramsJson);
            if (!TextUtils.isEmpty(encryptionValue)) {
                encryption.put("encryption", encryptionValue);
                return encryption;
            } else {
                // Encryption failed: send the plain params, flagged and re-signed
                full.put("encryptionFlag", "0");
                // getSign drops the earlier sign first, so the new hash covers encryptionFlag but
                // not the old signature.
                String sign = getSign(context, full);
                if (!TextUtils.isEmpty(sign)) {
                    full.put("sign", sign);
                }
            }
        }
        return full;
    }

    public static String getSign(Context context, ArrayMap<String, String> params) {
        if (params != null) {
            // This removes sign from the caller's own map, so an old signature is never hashed
            // into a new one.
            if (params.containsKey("sign")) {
                params.remove("sign");
            }
            // An empty or null map returns an empty string, which callers treat as having no
            // signature.
            if (params.size() > 0) {
                String[] arr = new String[params.size() + 1];
                List<String> keys = new ArrayList(params.keySet());
                for (int i = 0; i < arr.length; i++) {
                    // The last entry carries the signing key
                    if (i == arr.length - 1) {
                        arr[i] = "key0=" + EasyJinUtils.aesDecrypt(context.getString(R.string.key0));
                    } else {
                        arr[i] = keys.get(i) + "=" + params.get(keys.get(i));
                    }
                }
                // Sorts whole key=value strings in plain String order, so key0 falls among the
                // params by name. For example, a=1, z=2 and key0=K hash as a=1&key0=K&z=2.
                Arrays.sort(arr, new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arr.length; i++) {
                    sb.append(arr[i]).append("&");
                }
                // Cuts the trailing & before hashing.
                String sign = Md5Utils.md5Hex(sb.substring(0, sb.length() - 1));
                return sign;
            }
        }
        return "";
    }

    public static EasyHttpUrl getUrl(Context context, String url) {
        return new EasyHttpUrl(context, url);
    }

    public static EasyHttpPost post(Context context) {
        return new EasyHttpPost(context);
    }

    public static EasyHttpPut put(Context context) {
        return new EasyHttpPut(context);
    }
}
