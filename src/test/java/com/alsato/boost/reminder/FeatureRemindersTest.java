package com.alsato.boost.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.reminder.phoneboost.AppLockReminder;
import com.alsato.boost.reminder.phoneboost.BatterySaverReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The battery saver and app lock reminders (junk clean, phone boost and CPU have theirs). */
@RunWith(RobolectricTestRunner.class)
public class FeatureRemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String tapAction(int id) {
        return shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id).contentIntent)
                .getSavedIntent().getAction();
    }

    @Test
    public void appLockRemindsWhileOffWithAppsToProtectSixTimesAtMost() {
        AppLockReminder reminder = new AppLockReminder(app);
        assertTrue(reminder.shouldRemind());
        assertFalse(reminder.remind());
        AppLockSettings.setInstalledRecommendToLockApps(app, "com.whatsapp|com.facebook.katana");
        int shown = 0;
        while (reminder.shouldRemind()) {
            assertTrue(reminder.remind());
            assertFalse(reminder.shouldRemind());
            ReminderSettings.setLastRemindAppLockTime(app, 0);
            shown++;
        }
        assertEquals(6, shown);
        assertEquals("action_jump_feature_page_applock", tapAction(180827));

        ReminderSettings.setRemindAppLockTimes(app, 0);
        AppLockSettings.setAppLockEnabled(app, true);
        assertFalse(reminder.shouldRemind());
    }

    @Test
    public void batterySaverRemindsOfTheAppsThatRunWhileEnabled() {
        BatterySaverReminder reminder = new BatterySaverReminder(app);
        assertTrue(reminder.shouldRemind());
        assertFalse(reminder.remind());
        // A user app (uid 10000 and up) that ran a minute ago.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(game);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.game",
                System.currentTimeMillis() - 60_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertTrue(reminder.remind());
        assertEquals("action_jump_feature_page_battery_saver", tapAction(180826));
        assertFalse(reminder.shouldRemind());

        ReminderSettings.setLastRemindBatterySaverTime(app, 0);
        ReminderSettings.setBatterySaverReminderEnabled(app, false);
        assertFalse(reminder.shouldRemind());
    }
}
