package com.alsato.boost.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alsato.boost.BoostManager;
import com.alsato.boost.autoboost.business.AutoBoostSettings;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.reminder.phoneboost.JunkCleanReminder;
import com.alsato.boost.reminder.phoneboost.PhoneBoostReminder;
import com.android.launcher3.Launcher;
import com.android.launcher3.helper.AppConfig;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.RemoteConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static final long DAY = 86400000L;

    @Test
    public void junkCleanReminderFollowsItsFrequencyInstallAndCleanTimes() {
        Application app = RuntimeEnvironment.getApplication();
        JunkCleanReminder reminder = new JunkCleanReminder(app);
        // Not on the first day after install, nor within a day of a clean.
        AppConfig.setFirstInstallTime(app, System.currentTimeMillis() - DAY / 2);
        assertFalse(reminder.shouldRemind());
        AppConfig.setFirstInstallTime(app, System.currentTimeMillis() - 3 * DAY);
        JunkCleanPrefs.setLastCleanJunkTime(app, System.currentTimeMillis() - DAY / 2);
        assertFalse(reminder.shouldRemind());
        JunkCleanPrefs.setLastCleanJunkTime(app, System.currentTimeMillis() - 2 * DAY);
        assertTrue(reminder.shouldRemind());

        assertTrue(reminder.remind());
        Notification notification = notification(app, 180813);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
        assertEquals("action_jump_feature_page_junk_clean", tap.getAction());
        assertEquals("notification", tap.getStringExtra("source"));
        assertEquals("optimization_reminder", notification.getChannelId());

        // Every three days by default; daily once the user picks it; never for other choices.
        ReminderSettings.setLastRemindJunkCleanTime(app, System.currentTimeMillis() - 2 * DAY);
        assertFalse(reminder.shouldRemind());
        ReminderSettings.setJunkCleanReminderFrequency(app, 0);
        assertTrue(reminder.shouldRemind());
        ReminderSettings.setJunkCleanReminderFrequency(app, 3);
        assertFalse(reminder.shouldRemind());

        reminder.cancel();
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void phoneBoostReminderWaitsForABoostToBeDue() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        PhoneBoostReminder reminder = new PhoneBoostReminder(app);
        BoostTimeStore.saveBoostTime(app, System.currentTimeMillis());
        assertFalse(reminder.shouldRemind());
        BoostTimeStore.saveBoostTime(app, System.currentTimeMillis() - DAY);
        assertTrue(reminder.shouldRemind());
        assertTrue(reminder.remind());
        Notification notification = notification(app, 180814);
        assertEquals("Memory is 75% used", titleOf(app, notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("action_jump_feature_page_phone_booster", tap.getAction());
        ReminderSettings.setPhoneBoostReminderEnabled(app, false);
        ReminderSettings.setLastRemindPhoneBoostTime(app, 0);
        assertFalse(reminder.shouldRemind());
    }

    @Test
    public void remoteConfigRefreshSchedulesTheBoostIntervals() {
        Application app = RuntimeEnvironment.getApplication();
        // The start's Tag Manager refresh has stored them, from the container or their defaults.
        MapConfigSource.awaitGtm();
        assertTrue(prefs(app, "auto_boost").contains("auto_boost_interval"));
        assertTrue(prefs(app, "charge_monitor").contains("show_charge_report_interval"));

        MapConfigSource.bind(RemoteConfigManager.getInstance(), 1,
                "clean_AutoBoostShowInterval", "10m", "clean_ChargeMonitorShowInterval", "2m");
        BoostManager.scheduleReminders(app);
        assertEquals(600000L, AutoBoostSettings.getAutoBoostInterval(app));
        assertEquals(120000L, ChargeMonitorPrefs.getShowChargeReportInterval(app));
        MapConfigSource.restoreGtm();
    }

    /** The title the reminder's own layout shows. */
    private static String titleOf(Context context, Notification notification) {
        android.view.View view = notification.contentView.apply(context, new android.widget.FrameLayout(context));
        return String.valueOf(((android.widget.TextView) view.findViewById(dcmobile.welvelix.launcher.R.id.tv_title)).getText());
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Notification notification(Context context, int id) {
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
        assertNotNull(notification);
        return notification;
    }
}
