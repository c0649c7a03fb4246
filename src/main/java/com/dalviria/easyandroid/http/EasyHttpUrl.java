/*
 * Builds the final request URL as a string, and toString does all the work. It resolves the base
 * URL, appends the params with non-null values as an encoded query, and puts any fragment back at
 * the end. The params are kept in an ArrayMap, so a later param for the same key replaces the
 * earlier one, and the query follows the map's index order, not necessarily the order of the
 * calls.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.dalviria.easyandroid.AppRemoteConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * A URL with query params. A URL without a scheme ("/api/...") is taken relative to the server URL
 * (AppRemoteConfig.getServerUrl); "//host/..." gets "https:". Params with a null value are left
 * out; the others are added to the query, UTF-8 encoded.
 */
public class EasyHttpUrl {
    /**
     * Matches a leading scheme, meaning a letter followed by letters, digits, '+', '.' or '-' and
     * then a colon; "https:" matches and "/api/x" does not.
     */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");

    private final Context context;
    private final String url;
    private final ArrayMap<String, String> params = new ArrayMap<>();

    public EasyHttpUrl(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public EasyHttpUrl params(ArrayMap<String, String> params) {
        if (params != null) {
            // The cast selects ArrayMap's putAll overload that takes a SimpleArrayMap instead of
            // the one that takes a Map.
            this.params.putAll((SimpleArrayMap<String, String>) params);
        }
        return this;
    }

    public EasyHttpUrl param(String key, String value) {
        params.put(key, value);
        return this;
    }

    private String resolve() {
        String full = EasyHttp.checkHttpStart(url);
        // An empty result or one that already has a scheme is used as is, and null becomes "".
        if (TextUtils.isEmpty(full) || SCHEME.matcher(full).find()) {
            return full == null ? "" : full;
        }
        String server = AppRemoteConfig.getServerUrl(context);
        // Trailing slashes are stripped so the join below leaves exactly one slash; this expects a
        // non-null server URL.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + (full.startsWith("/") ? "" : "/") + full;
    }

    @Override
    public String toString() {
        String full = resolve();
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            String value = params.valueAt(i);
            if (value == null) {
                continue;
            }
            // '&' goes only between pairs, never before the first one.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(params.keyAt(i))).append('=').append(encode(value));
        }
        // With no params to add, the URL is returned unchanged, fragment included.
        if (query.length() == 0) {
            return full;
        }
        // The query goes before any "#fragment"
        String fragment = "";
        int hash = full.indexOf('#');
        if (hash >= 0) {
            fragment = full.substring(hash);
            full = full.substring(0, hash);
        }
        // "a" gives "a?q", "a?" gives "a?q", "a?x=1" gives "a?x=1&q", and "a?x=1&" gives
        // "a?x=1&q".
        String separator = full.indexOf('?') < 0 ? "?" : (full.endsWith("?") || full.endsWith("&") ? "" : "&");
        return full + separator + query + fragment;
    }

    private static String encode(String s) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
