// Stand-in for Google Mobile Ads' RewardItem (not served by any registry): type only.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
