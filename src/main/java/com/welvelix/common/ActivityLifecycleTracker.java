/*
 * Feeds activity resume and pause events into the shared DismissScheduler instance, keeping its
 * paused and foreground flags current. On each pause it cancels any queued check and posts a new
 * one on the scheduler's handler to run one second later. A resume within that second removes it
 * again. Only the resume and pause callbacks do any work.
 */
package com.welvelix.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welvelix.common.activity.DismissScheduler;
import com.welvelix.common.activity.dialogTypeToDismiss;
import com.welvelix.common.util.AndroidUtils;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final ThLogger log = ThLogger.getLogger(ThLogger.decodeString("3307060A3426151306190D2B1E3A0E090A0726041A022306172B0218021D"));

    /**
     * Both callbacks read and write this scheduler's fields directly, so its handler must exist
     * before the first pause or resume arrives.
     */
    private DismissScheduler foregroundTracker = DismissScheduler.getInstance();

    public ActivityLifecycleTracker() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        log.debug("==> onActivityResumed, " + activity.getClass().getSimpleName());
        DismissScheduler tracker = foregroundTracker;
        tracker.paused = false;
        tracker.foreground = true;
        // Removing the queued runnable means a pause followed by a resume within the one-second
        // delay never runs the check.
        if (tracker.pendingCheck != null) {
            tracker.handler.removeCallbacks(tracker.pendingCheck);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        log.debug("==> onActivityPaused, " + activity.getClass().getSimpleName());
        DismissScheduler tracker = foregroundTracker;
        tracker.paused = true;
        // Cancelling first keeps at most one check queued, because pendingCheck is overwritten
        // just below.
        if (tracker.pendingCheck != null) {
            tracker.handler.removeCallbacks(tracker.pendingCheck);
        }
        // Computed while the activity is still pausing and captured in the runnable together with
        // the activity's class, not the activity object.
        boolean stateCheckFailed = !AndroidUtils.checkActivityState(activity);
        Class<? extends Activity> activityClass = activity.getClass();
        // Re-check one second after the pause
        tracker.pendingCheck = new dialogTypeToDismiss(tracker, activityClass, stateCheckFailed);
        tracker.handler.postDelayed(tracker.pendingCheck, 1000L);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
