package com.dalviria.easyandroid.text;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.widget.TextView;

public class HtmlUtils {

    /**
     * Renders simple HTML (b, i, font color, br, ...) as styled text. Null reads as "".
     */
    public static CharSequence fromHtml(Context context, String html) {
        // Also keeps null away from Html.fromHtml.
        if (TextUtils.isEmpty(html)) {
            return new SpannedString("");
        }
        return fromHtml(html);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_COMPACT needs API 24. Older devices use the single-argument overload,
        // which is deprecated from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Compact mode separates block elements with single line breaks.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * The text of the HTML without its markup, entities decoded.
     */
    public static String htmlToText(Context context, String html) {
        return fromHtml(context, html).toString();
    }

    /**
     * Text (plain or already HTML) made ready for fromHtml: its line breaks become &lt;br&gt;, so
     * they are kept instead of being folded into spaces.
     */
    public static String formatHtml(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // "\r\n" is replaced first, so a Windows line ending becomes one <br> rather than a stray
        // "\r" followed by <br>.
        return text.replace("\r\n", "<br>").replace("\n", "<br>");
    }

    public static void setHtmlText(TextView textView, String html) {
        textView.setText(fromHtml(textView.getContext(), html));
    }
}
