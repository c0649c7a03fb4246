/*
 * Keeps a process-wide record of activity lifecycle events: the number of
 * created-but-not-destroyed activities, the number of started-but-not-stopped ones, the last
 * created or resumed activity, and a paused flag. The on... methods mirror the platform lifecycle
 * callbacks and must each be called once per matching event, because the counters only balance
 * when every create has its destroy and every start has its stop.
 */
package com.dalviria.easyandroid;

import android.app.Activity;
import android.os.Bundle;

public class ActivityTracker {
    private static ActivityTracker instance = null;

    private Activity currentActivity;
    private int activityCount;
    private boolean paused;
    private int startedCount;

    private ActivityTracker() {

    }

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still
     * share one tracker.
     */
    public static ActivityTracker getInstance() {
        synchronized (ActivityTracker.class) {
            if (instance == null) {
                instance = new ActivityTracker();
            }
        }

        return instance;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * At least one activity is between start and stop. For example, A started, B started, A
     * stopped leaves 1, which counts as foreground.
     */
    public boolean isInForeground() {
        return startedCount > 0;
    }

    public boolean isInBackground() {
        return startedCount == 0;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean hasActivities() {
        return activityCount > 0;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A newly created activity becomes current before it is ever resumed.
        if (this.currentActivity != activity) {
            this.currentActivity = activity;
        }

        this.activityCount += 1;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when the destroyed activity is the current one. Destroying
        // some other activity leaves the current one in place.
        if (this.currentActivity == activity) {
            this.currentActivity = null;
        }

        this.activityCount -= 1;
    }

    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
        this.paused = false;
    }

    public void onActivityPaused(Activity activity) {
        // The flag is set whichever activity paused, and it stays set until the next resume clears
        // it.
        this.paused = true;
    }

    public void onActivityStarted(Activity activity) {
        this.startedCount += 1;
    }

    public void onActivityStopped(Activity activity) {
        this.startedCount -= 1;
    }
}
