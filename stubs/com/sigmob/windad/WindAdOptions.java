// Stand-in for the Sigmob ad SDK's WindAdOptions (com.sigmob.windad, not served by any registry).
package com.sigmob.windad;

public class WindAdOptions {

    public WindAdOptions(String appId, String appKey, boolean usePersonalizedAdvertising) {
    }
}
