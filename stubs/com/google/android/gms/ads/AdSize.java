// Stand-in for Google Mobile Ads' AdSize (not served by any registry): an anchored adaptive banner
// is the given width in dp and 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Always 50 dp here; the real SDK derives the height from the width and the device.
        return new AdSize(width, 50);
    }
}
