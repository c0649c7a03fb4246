/*
 * Turns a timestamp string in yyyy-MM-dd HH:mm:ss form into a relative phrase by comparing it with
 * the current local time. It tries units from years down to minutes and returns the count of the
 * first unit that is at least one. The count is followed by a localized string resource converted
 * from HTML to text. If no larger unit applies, it falls back to seconds.
 */
package com.dalviria.easyandroid.common.time;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.text.HtmlUtils;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class TimeAgoFormatter {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatTimeAgo(Context context, String time) {
        if (!TextUtils.isEmpty(time)) {
            // Throws a parse exception if the string does not match the pattern. Both times are
            // local, with no zone.
            LocalDateTime beginTime = LocalDateTime.parse(time, DateTimeFormatter.ofPattern(DATE_TIME_PATTERN));
            LocalDateTime endTime = LocalDateTime.now();
            long number;
            // Counts whole units, truncated, so 1 year 11 months gives 1 and the singular
            // resource.
            if (ChronoUnit.YEARS.between(beginTime, endTime) > 0) {
                number = ChronoUnit.YEARS.between(beginTime, endTime);
                return number + HtmlUtils.htmlToText(context, context.getString(number > 1 ? R.string.years_ago : R.string.year_ago));
            }
            if (ChronoUnit.MONTHS.between(beginTime, endTime) > 0) {
                number = ChronoUnit.MONTHS.between(beginTime, endTime);
                return number + HtmlUtils.htmlToText(context, context.getString(number > 1 ? R.string.months_ago : R.string.month_ago));
            }
            if (ChronoUnit.DAYS.between(beginTime, endTime) > 0) {
                number = ChronoUnit.DAYS.between(beginTime, endTime);
                return number + HtmlUtils.htmlToText(context, context.getString(number > 1 ? R.string.days_ago : R.string.day_ago));
            }
            if (ChronoUnit.HOURS.between(beginTime, endTime) > 0) {
                number = ChronoUnit.HOURS.between(beginTime, endTime);
                return number + HtmlUtils.htmlToText(context, context.getString(number > 1 ? R.string.hours_ago : R.string.hour_ago));
            }
            if (ChronoUnit.MINUTES.between(beginTime, endTime) > 0) {
                number = ChronoUnit.MINUTES.between(beginTime, endTime);
                return number + HtmlUtils.htmlToText(context, context.getString(number > 1 ? R.string.minutes_ago : R.string.minute_ago));
            }
            // Seconds are used for gaps under a minute and also for future times, where every unit
            // is negative. A count of zero or below selects the singular resource.
            number = ChronoUnit.SECONDS.between(beginTime, endTime);
            return number + HtmlUtils.htmlToText(context, context.getString(number > 1 ? R.string.seconds_ago : R.string.second_ago));
        }
        // Null or empty input yields an empty string.
        return "";
    }
}
