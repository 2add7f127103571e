package com.welvelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.android.launcher3.setting.ui.activity.RateActivity;
import com.welvelix.common.analytics.AnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsAndScreensReachBothTrackers() {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
        List<Tracker> trackers = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).trackers;
        List<Map<String, String>> hits = trackers.get(trackers.size() - 1).hits;

        AnalyticsManager.getInstance().sendEvent("clean-done", AnalyticsManager.ParamBuilder.ofCount("3"));
        Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals("clean_done", event.first);
        assertEquals("3", event.second.getString("count"));
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("clean-done", hit.get("&ec"));
        assertEquals("count", hit.get("&ea"));
        assertEquals("3", hit.get("&el"));

        Robolectric.buildActivity(RateActivity.class).setup().pause().stop().destroy();
        boolean viewed = false;
        for (Map<String, String> screenHit : hits) {
            viewed |= "screenview".equals(screenHit.get("&t")) && RateActivity.class.getName().equals(screenHit.get("&cd"));
        }
        assertTrue(viewed);
    }
}
