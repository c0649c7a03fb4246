// Stand-in for HMS analytics (com.huawei.hms.analytics, not served by any registry): turns on the
// analytics log.
package com.huawei.hms.analytics;

import android.util.Log;

public class HiAnalyticsTools {

    public static void enableLog() {
        Log.d("HiAnalytics", "log enabled");
    }
}
