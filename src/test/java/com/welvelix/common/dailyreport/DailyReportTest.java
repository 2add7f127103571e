package com.welvelix.common.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.PrefsHelper;
import com.welvelix.common.RemoteConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    @After
    public void restore() {
        MapConfigSource.restoreGtm();
    }

    @Test
    public void aDueReportIsEnqueuedAndSendsTheConfiguredPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        MapConfigSource.awaitGtm();
        new PrefsHelper("dr_config").putLong(app, "last_report_time", 0);
        new PrefsHelper("user_prefs").putBoolean(app, "dark_mode", true);
        new PrefsHelper("auto_boost").putBoolean(app, "auto_boost_enable", true);
        DRController.getInstance().reportIfNeeded(app);
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(2018112209));
        // A second call within the day enqueues nothing more.
        long reported = DRController.getInstance().lastReportTime;
        DRController.getInstance().reportIfNeeded(app);
        assertEquals(reported, new PrefsHelper("dr_config").getLong(app, "last_report_time", 0));

        DRService service = Robolectric.buildService(DRService.class).create().get();
        // As the app ships, the report tells whether auto boost and the charge monitor are on.
        service.onHandleWork(new Intent(app, DRService.class));
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals("DailyReport_PreferenceReport", event.first);
        assertEquals("true", event.second.getString("auto_boost__auto_boost_enable"));
        assertEquals(2, event.second.size());

        MapConfigSource.bind(RemoteConfigManager.getInstance(), 1,
                "DailyReportFeatureIds", "PreferenceReport|Unknown",
                "DailyReportMinAppVersionCode_Unknown", "999999",
                "PreferenceReportParameter", Uri.encode("[{\"file_name\":\"user_prefs\",\"key\":\"dark_mode\",\"type\":\"boolean\"},"
                        + "{\"file_name\":\"user_prefs\",\"key\":\"absent\",\"type\":\"int\"},"
                        + "{\"file_name\":\"user_prefs\",\"key\":\"dark_mode\",\"type\":\"color\"}]"));
        service.onHandleWork(new Intent(app, DRService.class));
        event = events.get(events.size() - 1);
        assertEquals("true", event.second.getString("user_prefs__dark_mode"));
        assertEquals("DEFAULT", event.second.getString("user_prefs__absent"));
        assertEquals(2, event.second.size());
    }
}
