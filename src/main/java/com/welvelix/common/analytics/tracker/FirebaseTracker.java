/*
 * Forwards analytics events to Firebase Analytics, first copying the string parameters into a
 * Bundle and adjusting the event name.
 */
package com.welvelix.common.analytics.tracker;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public final class FirebaseTracker extends BaseAnalyticsTracker {
    private Context context;
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseTracker(final Context context) {
        this.context = context;
    }

    @Override
    public final void init() {
        // Must run before trackEvent, which dereferences the field set here.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    @Override
    public final void trackEvent(final String str, final Map<String, String> map) {
        // A null map stays a null Bundle, so the event is logged with no parameters.
        Bundle bundle = null;
        if (map != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        // Replace '-' with '_' and cut the name to 40 characters
        String eventName = str;
        if (eventName != null && eventName.contains("-")) {
            eventName = eventName.replace("-", "_");
        }
        // For example, "my-long-event" becomes "my_long_event", and a 45-character name keeps only
        // its first 40 characters.
        if (eventName != null && eventName.length() > 40) {
            eventName = eventName.substring(0, 40);
        }
        this.firebaseAnalytics.logEvent(eventName, bundle);
    }
}
