// Stand-in for the Sigmob ad SDK's WindRewardAdRequest (com.sigmob.windad, not served by any
// registry): the placement id of one request.
package com.sigmob.windad.rewardedVideo;

import java.util.Map;

public class WindRewardAdRequest {

    final String placementId;

    public WindRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
