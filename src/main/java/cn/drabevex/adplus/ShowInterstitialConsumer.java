/*
 * Shows the owning listener's interstitial on the main thread, but only if the SDK reports it
 * ready.
 */
package cn.drabevex.adplus;

import io.reactivex.rxjava3.functions.Consumer;

class ShowInterstitialConsumer implements Consumer<Integer> {

    final InterstitialAdListener2 owner;

    ShowInterstitialConsumer(InterstitialAdListener2 executor) {
        owner = executor;
    }

    @Override
    public void accept(Integer integer) throws Throwable {
        try {
            // An IllegalArgumentException from show is swallowed here, so it never reaches the
            // subscription, which has no error handler.
            if (owner.ad.isReady()) {
                owner.ad.show(owner.activity, null);
            }
        } catch (IllegalArgumentException e) {
        }
    }
}
