package com.alsato.boost.reminder.phoneboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsato.boost.applock.config.AppLockSettings;
import com.android.launcher3.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dcmobile.welvelix.launcher.R;

/**
 * While app lock is off, the reminder counts the installed apps worth locking and leads to app
 * lock; once it is on, it stays quiet.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockReminderTest {

    @Test
    public void remindsOfTheAppsWorthLockingUntilAppLockIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockSettings.setInstalledRecommendToLockApps(app, "com.whatsapp|com.instagram.android");
        AppLockSettings.setInstalledRecommendToLockAppsRefreshTime(app, System.currentTimeMillis());
        AppLockReminder reminder = new AppLockReminder(app);

        assertTrue(reminder.shouldRemind());
        assertTrue(reminder.remind());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(180827);
        TextView title = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_title);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("2 apps hold private data"));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
        assertEquals("action_jump_feature_page_applock", tap.getAction());

        // Not again within four days, nor once app lock is on.
        assertFalse(reminder.shouldRemind());
        reminder.setLastRemindTime(0);
        assertTrue(reminder.shouldRemind());
        AppLockSettings.setAppLockEnabled(app, true);
        assertFalse(reminder.shouldRemind());
    }
}
