/*
 * Holds a process-wide registry of analytics trackers and sends each page view and user event to
 * them. addTracker puts a tracker into both the view list and the event list and runs its init at
 * most once. sendView and sendEvent then loop over their own list and write a debug log line.
 * Callers must assign the application field before any send, or ensureApplicationSet throws.
 * ParamBuilder builds the string maps passed as event parameters.
 */
package com.welvelix.common.analytics;

import android.annotation.SuppressLint;
import android.app.Application;
import androidx.annotation.NonNull;

import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.tracker.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {

    public static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("220E1C1D0B151704040A16"));

    /**
     * The lint suppression is needed because the singleton holds an Application, which is a
     * Context. The volatile field lets the double-checked lock in getInstance publish a fully
     * built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AnalyticsManager instance;

    /**
     * Callers must assign this before the first sendView or sendEvent, because both refuse to run
     * while it is null.
     */
    public Application application;

    //Track Page View
    public List<AnalyticsTracker> trackers = new ArrayList<>();
    //Track User Behaviour Event
    private List<AnalyticsTracker> eventTrackers = new ArrayList<>();
    /**
     * Trackers whose init() has already run. addTracker can reach initTracker twice for one
     * tracker, so this list limits init to one call per tracker, matched by equals().
     */
    private List<AnalyticsTracker> initializedTrackers = new ArrayList<>();

    private void initTracker(@NonNull AnalyticsTracker tracker) {
        if (!initializedTrackers.contains(tracker)) {
            tracker.init();
            initializedTrackers.add(tracker);
        }
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    private AnalyticsManager() {
    }

    public final void ensureApplicationSet() {
        if (application == null) {
            throw new IllegalStateException("Set application first");
        }
    }

    /**
     * Returns true if the tracker was new to either list. A tracker already in both lists returns
     * false and is not initialized again. A tracker in only one list is added to the other, and
     * initTracker skips a second init.
     */
    public final boolean addTracker(@NonNull AnalyticsTracker tracker) {
        boolean addTracker = false;
        if (!trackers.contains(tracker)) {
            trackers.add(tracker);
            initTracker(tracker);
            addTracker = true;
        }
        if (!eventTrackers.contains(tracker)) {
            eventTrackers.add(tracker);
            initTracker(tracker);
            addTracker = true;
        }
        return addTracker;
    }

    public final void sendView(String viewName) {
        // Throws IllegalStateException before any tracker is called when application is null.
        ensureApplicationSet();

        for (AnalyticsTracker tracker : trackers) {
            tracker.trackView(viewName);
        }
        logger.debug("sendView, viewName: " + viewName);
    }

    public final void sendEvent(String eventId, Map<String, String> parameters) {
        ensureApplicationSet();

        for (AnalyticsTracker tracker : eventTrackers) {
            tracker.trackEvent(eventId, parameters);
        }
        logger.debug("sendEvent, eventId: " + eventId + ", parameters: " + formatParameters(parameters));
    }

    /**
     * Renders a null map as "null" and an empty map as "". With two or more entries it starts with
     * a line break, so each "key => value" sits on its own line in the map's iteration order:
     * {a=1, b=2} gives "\na => 1\nb => 2\n".
     */
    private static String formatParameters(Map<String, String> map) {
        if(map == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        if (map.size() > 1) {
            builder.append("\n");
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append(entry.getKey()).append(" => ").append(entry.getValue()).append("\n");
        }
        return builder.toString();
    }

    /**
     * put returns the builder so calls can chain, and the finished map is read directly from
     * params. Putting a key again overwrites its earlier value.
     */
    public static final class ParamBuilder {
        public Map<String, String> params = new HashMap<>();

        public final ParamBuilder put(String str, String str2) {
            params.put(str, str2);
            return this;
        }


        /**
         * Builds a single-entry map keyed "value", so ofValue("3") gives {value=3}. ofCount does
         * the same with the key "count".
         */
        public static Map<String, String> ofValue(String str) {
            return new ParamBuilder().put("value", str).params;
        }


        public static Map<String, String> ofCount(String str) {
            return new ParamBuilder().put("count", str).params;
        }
    }
}
