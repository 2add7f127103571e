package com.alsato.boost.notificationclean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.NotificationCleanJunkTest;
import com.alsato.boost.main.service.NotificationMonitorService;
import com.alsato.boost.notificationclean.db.NotificationCleanDatabase;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.android.launcher3.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private StatusBarNotification post(NotificationMonitorService service, String packageName, int id, String title) {
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent("open." + packageName), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, "c").setContentTitle(title).setContentText("text")
                .setContentIntent(open).build();
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, id, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
        ((ShadowNotificationListenerService) shadowOf(service)).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int activeCount(NotificationMonitorService service) {
        return service.getActiveNotifications().length;
    }

    @Test
    public void junkNotificationsAreStoredCancelledAndSummarizedInTheForegroundNotification() throws Exception {
        NotificationCleanJunkTest.installLauncherApp(app, "com.example.chat", null);
        // The guide asked to jump to the list once the listener is bound.
        NotificationCleanPrefs.setShouldJumpToList(app, true);
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        service.onListenerConnected();
        assertTrue(NotificationCleanPrefs.isEnabled(app));
        assertFalse(NotificationCleanPrefs.shouldJumpToList(app));
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationCleanMainActivity.class.getName(), list.getComponent().getClassName());

        post(service, "com.example.chat", 7, "Sale");
        post(service, "com.whatsapp", 7, "Hi");
        await(() -> activeCount(service) == 1);
        assertEquals("com.whatsapp", service.getActiveNotifications()[0].getPackageName());
        try (Cursor c = NotificationCleanDatabase.getInstance(app).getReadableDatabase()
                .query("notification_manage", null, null, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("com.example.chat", c.getString(c.getColumnIndex("pkg")));
            assertEquals("Sale", c.getString(c.getColumnIndex("title")));
        }
        PendingIntent kept = NotificationCleanManager.getInstance(app).pendingIntents.get("com.example.chat/7");
        assertEquals("open.com.example.chat", shadowOf(kept).getSavedIntent().getAction());

        // The summary stays on as the foreground notification and opens the feature from the launcher.
        await(() -> shadowOf(service).getLastForegroundNotification() != null);
        assertEquals(180725, shadowOf(service).getLastForegroundNotificationId());
        Notification summary = shadowOf(service).getLastForegroundNotification();
        assertEquals("notification_clean", summary.getChannelId());
        Intent tap = shadowOf(summary.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
        assertEquals("action_jump_feature_page_notification_clean", tap.getAction());
        assertNotNull(summary.contentView);

        // Switched off: the summary goes, and new notifications stay.
        NotificationCleanManager.getInstance(app).disable();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());
        post(service, "com.example.chat", 8, "Other");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activeCount(service));
    }
}
