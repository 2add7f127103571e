package com.alsato.boost.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.alsato.boost.BoostManager;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.android.launcher3.Launcher;
import com.android.launcher3.helper.AppConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** The toolbar, reminders and notifications open the feature pages through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FeatureJumpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent the toolbar and the reminders send: the boost config's entry activity, an action and the source. */
    private Intent jump(String action, String source) {
        return new Intent(app, BoostManager.getInstance().config.getEnterActivityClass())
                .setAction(action).putExtra("source", source).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void theLauncherOpensTheFeatureOfTheIntentItStartsWithAndOfEachNewOne() {
        AppConfig.setImportShortcutChecked(app, false);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                jump("action_jump_feature_page_junk_clean", "Toolbar")).setup();
        assertEquals(ScanJunkActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        Pair<String, Bundle> enter = events.get(events.size() - 1);
        assertEquals("enter_junk_clean", enter.first);
        assertEquals("Toolbar", enter.second.getString("where"));

        controller.newIntent(jump("action_jump_feature_page_phone_booster", "notification"));
        assertEquals(ScanMemoryActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyJumpActionOpensItsScreen() {
        Map<String, Class<?>> screens = Map.of(
                "action_jump_feature_page_junk_clean", ScanJunkActivity.class,
                "action_jump_feature_page_phone_booster", ScanMemoryActivity.class,
                "action_jump_feature_page_cpu_cooler", CpuCoolerActivity.class,
                "action_jump_feature_page_notification_clean", NotificationCleanMainActivity.class,
                "action_jump_feature_page_network_analysis", NetworkAnalysisMainActivity.class,
                "action_jump_feature_page_battery_saver", BatterySaverLandingActivity.class,
                // No lock set yet: app lock starts with its setup.
                "action_jump_feature_page_applock", InitAppLockActivity.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            assertTrue(screen.getKey(), FeatureJumpHelper.handleJumpIntent(activity, jump(screen.getKey(), "notification")));
            assertEquals(screen.getKey(), screen.getValue().getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(FeatureJumpHelper.handleJumpIntent(activity, jump("action_jump_feature_page_weather", null)));
        assertFalse(FeatureJumpHelper.handleJumpIntent(activity, new Intent(app, Launcher.class)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
