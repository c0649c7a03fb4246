/*
 * Abstract contract that each ad provider implements. It covers readiness, one-time init with an
 * ad type and app id, and one load method per ad format, each of which reports back through an
 * AdManager.AdListener2. pause, resume and destroy default to empty bodies, so a provider
 * overrides only the lifecycle hooks it needs.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class AdBase {

    public abstract boolean isReady();

    public abstract void init(Activity activity, String adType, String appId);

    public abstract void loadBanner(Activity activity, ViewGroup viewGroup, String placementId, String adType, String appId, String unitId, AdManager.AdListener2 listener);

    public abstract void loadInterstitial(Activity activity, String placementId, String adType, String appId, String unitId, AdManager.AdListener2 listener);

    public abstract void loadFullScreenInterstitial(Activity activity, String placementId, String placeId, String adType, String appId, String unitId, AdManager.AdListener2 listener);

    public abstract void loadNative(Activity activity, String placementId, String adType, String appId, String unitId, AdManager.AdListener2 listener);

    public abstract void loadRewardVideo(Activity activity, boolean oneKey, String placementId, String placeId, String adType, String appId, String unitId, AdManager.AdListener2 listener);

    public abstract void loadSplash(Activity activity, ViewGroup viewGroup, String placementId, String adType, String appId, String unitId, AdManager.AdListener2 listener);

    public abstract String getName();

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
