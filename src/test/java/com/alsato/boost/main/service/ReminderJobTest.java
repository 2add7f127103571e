package com.alsato.boost.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.android.launcher3.Launcher;
import com.android.launcher3.helper.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {

    @Test
    public void unlockQueuesTheReminderJobWhoseNotificationOpensItsFeature() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.setFirstInstallTime(app, System.currentTimeMillis() - 3 * 86400000L);
        // Both junk clean (never cleaned) and app lock (apps to protect) are due: junk clean wins.
        // (The others, picked at random, may have nothing to say: battery saver with no app running.)
        AppLockSettings.setInstalledRecommendToLockApps(app, "com.whatsapp|com.facebook.katana");
        ReminderSettings.setBatterySaverReminderEnabled(app, false);
        ReminderSettings.setPhoneBoostReminderEnabled(app, false);
        ReminderSettings.setCpuCoolerReminderEnabled(app, false);

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationReminderJobIntentService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(180908).getService().getClassName());
        NotificationReminderJobIntentService job =
                Robolectric.buildService(NotificationReminderJobIntentService.class).create().get();
        job.onHandleWork(new Intent());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
        Notification junk = shadowOf(notifications).getNotification(180813);
        assertNotNull(junk);

        // The tap opens the launcher, which opens the junk scan.
        Intent tap = shadowOf(junk.contentIntent).getSavedIntent();
        Launcher launcher = Robolectric.buildActivity(Launcher.class, tap).setup().get();
        assertEquals(ScanJunkActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // One reminder in two hours at most.
        notifications.cancelAll();
        job.onHandleWork(new Intent());
        assertEquals(0, shadowOf(notifications).size());
        ReminderSettings.setLastRemindTime(app, System.currentTimeMillis() - 3 * 3600000L);
        job.onHandleWork(new Intent());
        assertNotNull(shadowOf(notifications).getNotification(180827));
    }
}
