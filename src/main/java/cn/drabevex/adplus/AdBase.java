package cn.drabevex.adplus;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Contract each ad provider implements. Callers pass the app id and slot id on every call and
 * receive events through AdListener2.
 */
public abstract class AdBase {

    public abstract boolean isAvailable();

    public abstract void initialize(Activity activity, String appId, String appKey);

    public abstract void showBanner(Activity activity, ViewGroup viewGroup, String source, String type, String appId, String id, AdManager.AdListener2 listener);

    public abstract void loadInterstitial(Activity activity, String source, String type, String appId, String id, AdManager.AdListener2 listener);

    public abstract void showInterstitial(Activity activity, String source, String type, String appId, String id, String showTime, AdManager.AdListener2 listener);

    public abstract void loadRewardVideo(Activity activity, String source, String type, String appId, String id, AdManager.AdListener2 listener);

    public abstract void showRewardVideo(Activity activity, boolean expressAd, String source, String type, String appId, String id, String showTime, AdManager.AdListener2 listener);

    public abstract void showNative(Activity activity, ViewGroup viewGroup, String source, String type, String appId, String id, AdManager.AdListener2 listener);

    public abstract String getProviderName();

    /**
     * Lifecycle hooks default to no-op, so providers override only the ones they need.
     */
    public void onPause() {}

    public void onResume() {}

    public void onDestroy() {}
}
