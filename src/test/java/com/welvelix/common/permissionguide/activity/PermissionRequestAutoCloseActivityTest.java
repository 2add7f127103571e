package com.welvelix.common.permissionguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestAutoCloseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent request(Context context, String permission) {
        return new Intent(context, PermissionRequestAutoCloseActivity.class).putExtra("aola:permission", permission);
    }

    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void usageAccessOpensItsSettingsAndClosesOnceGranted() {
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        ActivityController<PermissionRequestAutoCloseActivity> page =
                Robolectric.buildActivity(PermissionRequestAutoCloseActivity.class, request(app, "usage_stats")).setup();

        // Started last, read first: the guide over the settings page, then the page.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonGuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(4, guide.getIntExtra("SayWhat", -1));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(app).getNextStartedActivity());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestAutoCloseActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("usage_stats", again.getStringExtra("aola:permission"));

        // singleTask: the same page gets the intent and resumes, and then closes.
        page.pause().newIntent(again).resume();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void anUnknownPermissionIsRefused() {
        assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(PermissionRequestAutoCloseActivity.class, request(app, "camera")).setup());
    }

    @Test
    public void whenNoSettingsPageOpensTheFailureIsReportedAndThePageCloses() {
        shadowOf(app).checkActivities(true);
        PermissionRequestAutoCloseActivity page =
                Robolectric.buildActivity(PermissionRequestAutoCloseActivity.class, request(app, "float_window")).setup().get();

        assertTrue(page.isFinishing());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals("jump_to_permission_auto_close_failed", event.first);
        assertEquals("float_window", event.second.getString("permission"));
    }
}
