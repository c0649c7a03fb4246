/*
 * Form-URL-encodes a string in the named charset, falling back to the default-charset
 * URLEncoder.encode when the name is unsupported; encodeUtf8 fixes UTF-8.
 */
package com.dalviria.easyandroid.text;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlCodec {

    public static String encode(String str, String charset) {
        try {
            return URLEncoder.encode(str, charset);
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(str);
        }
    }

    public static String encodeUtf8(String str) {
        return encode(str, "UTF-8");
    }
}
