/*
 * Forwards activity lifecycle events to every tracker registered with AnalyticsManager and logs
 * each event. onCreate creates an ActivityHolder with tracking on. onStart, onPause and onStop
 * call each tracker's matching hook, while onResume only logs. Each handler calls
 * ensureApplicationSet before it reads the tracker list.
 */
package com.welvelix.common.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.tracker.AnalyticsTracker;

public abstract class TrackingActivity extends AppCompatActivity {
    private ActivityHolder tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new ActivityHolder(this);
        tracker.trackingEnabled = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Depends on onCreate having created the holder, which the lifecycle always runs before
        // onStart.
        ActivityHolder holder = this.tracker;
        if (holder.trackingEnabled) {
            AnalyticsManager tracker = AnalyticsManager.getInstance();
            Activity activity = holder.activity;
            tracker.ensureApplicationSet();
            // Entries are cast to AnalyticsTracker, so any other object in the list throws
            // ClassCastException.
            for (Object trackerObject : tracker.trackers) {
                ((AnalyticsTracker) trackerObject).trackActivity(activity);
            }
            AnalyticsManager.logger.info("activityStart, activity: " + activity.getClass().getName());
        }
    }

    /**
     * Unlike the other handlers, resume only ensures the application is set and logs; no tracker
     * hook is called.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityHolder holder = this.tracker;
        if (holder.trackingEnabled) {
            AnalyticsManager tracker = AnalyticsManager.getInstance();
            Activity activity = holder.activity;
            tracker.ensureApplicationSet();
            AnalyticsManager.logger.info("activityResume, activity: " + activity.getClass().getName());
        }
    }

    @Override
    protected void onPause() {
        // Trackers hear of the pause before super.onPause, while the activity is still resumed;
        // onStop likewise reports before super.onStop.
        ActivityHolder holder = this.tracker;
        if (holder.trackingEnabled) {
            AnalyticsManager tracker = AnalyticsManager.getInstance();
            Activity activity = holder.activity;
            tracker.ensureApplicationSet();
            for (Object trackerObject : tracker.trackers) {
                ((AnalyticsTracker) trackerObject).onActivityPause(activity);
            }
            AnalyticsManager.logger.info("activityPause, activity: " + activity.getClass().getName());
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityHolder holder = this.tracker;
        if (holder.trackingEnabled) {
            AnalyticsManager tracker = AnalyticsManager.getInstance();
            Activity activity = holder.activity;
            tracker.ensureApplicationSet();
            for (Object trackerObject : tracker.trackers) {
                ((AnalyticsTracker) trackerObject).onActivityStop(activity);
            }
            AnalyticsManager.logger.info("activityStop, activity: " + activity.getClass().getName());
        }
        super.onStop();
    }
}
