/*
 * Contract that each analytics backend implements: a one-time init, then page views, activity
 * lifecycle callbacks and named events with string parameters.
 */
package com.welvelix.common.analytics.tracker;

import android.app.Activity;

import java.util.Map;

public interface AnalyticsTracker {
    void init();

    void trackView(final String viewName);

    void trackActivity(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void trackEvent(final String eventName, final Map<String, String> params);
}
