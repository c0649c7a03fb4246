// Stand-in for the Baidu ad SDK's BDAdConfig (com.baidu.mobads.sdk.api, not served by any
// registry): init has nothing to set up. setStandInFailure(true), called only by a test, makes
// every Baidu load report a failure.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {

    static boolean failLoads;

    public static void setStandInFailure(boolean fail) {
        failLoads = fail;
    }

    public void init() {
    }

    public static class Builder {
        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setAppsid(String appsid) {
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig();
        }
    }
}
