// Stand-in for HMS analytics (com.huawei.hms.analytics, not served by any registry): events are
// written to the log (tag "HiAnalytics") instead of being sent.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public class HiAnalyticsInstance {

    public void onEvent(String eventId, Bundle params) {
        Log.d("HiAnalytics", "event " + eventId + " " + params);
    }
}
