// Stand-in for Google Mobile Ads' InitializationStatus (not served by any registry): type only.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
