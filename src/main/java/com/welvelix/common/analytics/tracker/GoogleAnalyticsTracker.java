/*
 * Sends views and events to a Google Analytics tracker that init creates from the given tracking
 * id. Each event parameter becomes a separate hit. The shared lock keeps a screen view's set, send
 * and clear of the screen name from interleaving with other sends.
 */
package com.welvelix.common.analytics.tracker;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public final class GoogleAnalyticsTracker extends BaseAnalyticsTracker {
    private final Object lock = new Object();
    private Context context;
    private String trackingId;
    private Tracker tracker;

    public GoogleAnalyticsTracker(final Context context, final String trackingID) {
        this.context = context;
        this.trackingId = trackingID;
    }

    @Override
    public final void init() {
        // init must run before any track call. Advertising-id collection is turned on, while
        // automatic activity tracking and exception reporting are turned off.
        tracker = GoogleAnalytics.getInstance(this.context).newTracker(this.trackingId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(false);
        tracker.enableExceptionReporting(false);
    }

    @Override
    public final void trackEvent(final String str, final Map<String, String> map) {
        synchronized (lock) {
            // A null or empty map still sends one hit, with the action set to the placeholder
            // "$$empty$$". Otherwise {a=1, b=2} sends two hits with category str, actions a and b,
            // and labels 1 and 2.
            if (map == null || map.size() <= 0) {
                tracker.send(new HitBuilders.EventBuilder().setCategory(str).setAction("$$empty$$").build());
                return;
            }
            for (Map.Entry<String, String> entry : map.entrySet()) {
                tracker.send(new HitBuilders.EventBuilder().setCategory(str).setAction(entry.getKey()).setLabel(entry.getValue()).build());
            }
        }
    }

    @Override
    public final void trackView(final String str) {
        synchronized (lock) {
            tracker.setScreenName(str);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            // Clearing the name stops later hits from this tracker from being tagged with this
            // screen.
            tracker.setScreenName(null);
        }
    }
}
