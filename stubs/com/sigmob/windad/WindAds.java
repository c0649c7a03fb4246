// Stand-in for the Sigmob ad SDK entry WindAds (com.sigmob.windad, not served by any registry):
// startWithOptions has nothing to set up. setStandInFailure(true), called only by a test, makes
// every Sigmob load report an error.
package com.sigmob.windad;

import android.content.Context;

public class WindAds {

    private static final WindAds SHARED = new WindAds();
    private static boolean failLoads;

    public static WindAds sharedAds() {
        return SHARED;
    }

    public static void setStandInFailure(boolean fail) {
        failLoads = fail;
    }

    public static boolean isStandInFailure() {
        return failLoads;
    }

    public boolean startWithOptions(Context context, WindAdOptions options) {
        return true;
    }
}
