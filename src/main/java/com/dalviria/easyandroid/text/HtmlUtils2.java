package com.dalviria.easyandroid.text;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils2 {
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_COMPACT needs API 24. Older devices use the single-argument overload,
        // which is deprecated from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(html);
        }
    }
}
