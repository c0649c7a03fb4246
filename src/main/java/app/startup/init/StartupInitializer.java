package app.startup.init;

import android.content.Context;

import app.oaid.OaidHelper;

import com.jakewharton.threetenabp.AndroidThreeTen;

/**
 * What the app starts once the splash runs (after the privacy policy was agreed): the time-zone
 * data of threetenabp, which the device id, time zone and "time ago" helpers need before the
 * first request with the common params, and the OAID lookup.
 */
public class StartupInitializer {

    /**
     * @param callback gets the OAID when the device supplies one; may be null
     */
    public static void init(Context context, OaidHelper.OaidCallback callback) {
        // Both inits get the application context, which lives as long as the process, so neither
        // holds on to the splash activity passed in.
        Context appContext = context.getApplicationContext();
        // Runs once per process; later calls return at once.
        AndroidThreeTen.init(appContext);
        // The callback is handed on as given, null included.
        OaidHelper.initOaid(appContext, callback);
    }
}
