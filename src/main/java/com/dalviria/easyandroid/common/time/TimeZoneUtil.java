/*
 * Returns the device's current UTC offset in hours as a short string, dropping trailing zeros and
 * then a trailing dot, so 8.00 becomes 8 and 5.50 becomes 5.5.
 */
package com.dalviria.easyandroid.common.time;

import java.util.Locale;

import org.threeten.bp.OffsetDateTime;

public class TimeZoneUtil {
    public static String getUtcOffsetHours() {
        OffsetDateTime offsetDateTime = OffsetDateTime.now();
        // 获取时区偏移量
        float offset = offsetDateTime.getOffset().getTotalSeconds() / 3600.0f;
        // Locale.CHINA gives a dot decimal separator, which the trimming relies on.
        String f = String.format(Locale.CHINA, "%.2f", offset);
        if (f.indexOf(".") > 0) {
            f = f.replaceAll("0+?$", "");
            f = f.replaceAll("[.]$", "");
        }
        return f;
    }
}
