// Stand-in for the Sigmob ad SDK's WindRewardInfo (com.sigmob.windad, not served by any registry):
// whether the video was watched to the end.
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {

    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
