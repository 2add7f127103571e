package com.alsato.boost.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.BoostTests;
import com.alsato.boost.batterysaver.core.FloatingWindowManager;
import com.alsato.boost.batterysaver.model.AppInfo;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverMainActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.main.FeatureJumpHelper;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            later(50);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Time passing frame by frame, as the animations see it. */
    private static void later(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /** A user app that has been in use in the last hours. */
    private void runningApp(String packageName, String label, int uid) {
        BoostTests.installPackage(app, packageName, label, uid);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setTimeStamp(System.currentTimeMillis() - 60_000)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
    }

    private static List<String> packages(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.packageName);
        }
        return names;
    }

    @Test
    public void runningAppsChosenOnTheGridAreForceStoppedOneByOneAndCounted() throws Exception {
        shadowOf(app).checkActivities(true);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        runningApp("com.example.alpha", "Alpha", 10101);
        runningApp("com.example.beta", "Beta", 10102);
        runningApp("com.example.gamma", "Gamma", 10103);
        runningApp("com.whatsapp", "WhatsApp", 10104);

        // From the feature jump (reminder, result card): the scan, then the apps after 4 s.
        assertTrue(FeatureJumpHelper.handleJumpIntent(app, new Intent("action_jump_feature_page_battery_saver")));
        ActivityController<BatterySaverLandingActivity> landing =
                Robolectric.buildActivity(BatterySaverLandingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        later(4000);
        Intent next = shadowOf(landing.get()).getNextStartedActivity();
        assertEquals(BatterySaverMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(landing.get().isFinishing());

        BatterySaverMainActivity main = Robolectric.buildActivity(BatterySaverMainActivity.class, next).setup().get();
        RecyclerView grid = main.findViewById(R.id.rv_apps);
        until(() -> grid.getChildCount() == 4);
        // By name, the white-listed app last and not ticked.
        assertEquals("WhatsApp", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
        Button hibernate = main.findViewById(R.id.btn_hibernate);
        assertEquals("Hibernate 3 apps", hibernate.getText().toString());
        assertEquals("Gamma", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        grid.getChildAt(2).performClick();
        assertEquals("Hibernate 2 apps", hibernate.getText().toString());

        // Both the overlay and the accessibility service are asked for first.
        hibernate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("GrantFloatWindowDialogFragment"));
        ShadowSettings.setCanDrawOverlays(true);
        hibernate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("GrantAccessibilityDialogFragment"));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.alsato.boost.main.service.FCAccessibilityService");
        hibernate.performClick();
        assertTrue(main.isFinishing());
        Intent run = shadowOf(main).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), run.getComponent().getClassName());

        // The overlay counts while each app's Settings page is opened for the service to press "Force stop".
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        // From here time passes only as the test says: the endless spinners don't run the clock on.
        ShadowChoreographer.setPaused(true);
        ActivityController<HibernateAppActivity> controller = Robolectric.buildActivity(HibernateAppActivity.class, run).setup();
        HibernateAppActivity activity = controller.get();
        assertTrue(FloatingWindowManager.isShowing());
        FloatingWindowManager overlay = FloatingWindowManager.getInstance(app);
        assertEquals("/2", ((TextView) overlay.rootView.findViewById(R.id.tv_apps_count)).getText().toString());
        List<String> stopped = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            later(i == 0 ? 1000 : 2000);
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            stopped.add(details.getData().getSchemeSpecificPart());
            assertEquals(String.valueOf(i + 1), overlay.messageView.getText().toString());
        }
        assertEquals(List.of("com.example.alpha", "com.example.beta"), stopped.stream().sorted().toList());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertTrue(broadcasts.stream().anyMatch(b -> "action_control_hibernate".equals(b.getAction())
                && b.getBooleanExtra("enable_try_hibernate", false)));

        // Done: the overlay goes and the result page shows the count, then the task result.
        later(2300);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, result.getIntExtra("key_total_hibernated_size", -1));
        later(500);
        assertFalse(FloatingWindowManager.isShowing());
        ShadowChoreographer.setPaused(false);
        controller.newIntent(result);
        assertEquals("2 apps", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        later(2300);
        Intent taskResult = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskResultActivity.class.getName(), taskResult.getComponent().getClassName());
        assertEquals(6, taskResult.getIntExtra("source", -1));
        assertEquals("2 apps hibernated", taskResult.getStringExtra("message"));

        // Hibernated apps stay off the list for five minutes.
        assertEquals(List.of("com.example.gamma", "com.whatsapp"), packages(BatterySaverManager.getInstance(app).getRunningApps()));
        later(301_000);
        assertEquals(4, BatterySaverManager.getInstance(app).getRunningApps().size());
    }

    @Test
    public void withNothingRunningTheScanEndsOnTheNothingToHibernatePage() throws Exception {
        shadowOf(app).checkActivities(true);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowChoreographer.setPaused(true);
        ActivityController<BatterySaverLandingActivity> landing = Robolectric.buildActivity(BatterySaverLandingActivity.class).setup();
        until(() -> landing.get().isFinishing());
        Intent none = shadowOf(landing.get()).getNextStartedActivity();
        assertTrue(none.getBooleanExtra("no_need_to_hibernate", false));
        landing.destroy();
        ShadowChoreographer.setPaused(false);
        HibernateAppActivity activity = Robolectric.buildActivity(HibernateAppActivity.class, none).setup().get();
        assertEquals("No battery-draining apps", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        later(2300);
        assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra("source", -1));
    }

    @Test
    public void withoutUsageAccessTheAppsLoadOnceItIsGranted() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<BatterySaverMainActivity> controller = Robolectric.buildActivity(BatterySaverMainActivity.class).setup();
        BatterySaverMainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_grant_usage).getVisibility());
        main.findViewById(R.id.btn_allow).performClick();
        assertEquals("usage_stats", shadowOf(main).getNextStartedActivity().getStringExtra("aola:permission"));
        usageAccess(AppOpsManager.MODE_ALLOWED);
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, main.findViewById(R.id.v_grant_usage).getVisibility());
        until(() -> "/0".equals(((TextView) main.findViewById(R.id.tv_apps_count)).getText().toString()));
    }
}
