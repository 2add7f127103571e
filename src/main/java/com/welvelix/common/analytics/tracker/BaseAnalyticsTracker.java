/*
 * Gives trackers default behaviour: a page view becomes a "page_view" event with a "view_name"
 * parameter, an activity is tracked by its class name, and pause and stop do nothing.
 */
package com.welvelix.common.analytics.tracker;

import android.app.Activity;

import com.welvelix.common.analytics.AnalyticsManager;

public abstract class BaseAnalyticsTracker implements AnalyticsTracker {

    @Override
    public void trackView(final String viewName) {
        trackEvent("page_view",
                new AnalyticsManager.ParamBuilder().put("view_name", viewName).params);
    }

    @Override
    public void trackActivity(final Activity activity) {
        trackView(activity.getClass().getName());
    }

    @Override
    public void onActivityPause(final Activity activity) {

    }

    @Override
    public void onActivityStop(final Activity activity) {

    }
}
