// Stand-in for the Sigmob ad SDK's WindInterstitialAdRequest (com.sigmob.windad, not served by any
// registry): the placement id of one request.
package com.sigmob.windad.interstitial;

import java.util.Map;

public class WindInterstitialAdRequest {

    final String placementId;

    public WindInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
