package com.alsato.boost.notificationclean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.alsato.boost.notificationclean.NotificationCleanJunkTest;
import com.alsato.boost.common.callback.PackageReceiver;
import com.alsato.boost.notificationclean.db.NotificationCleanDatabase;
import com.alsato.boost.notificationclean.filter.NotificationCleanHelper;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.model.AppNotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanConfigTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private Map<String, Integer> configs() {
        Map<String, Integer> configs = new HashMap<>();
        try (Cursor c = NotificationCleanDatabase.getInstance(app).getReadableDatabase()
                .query("notification_clean_config", null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                configs.put(c.getString(c.getColumnIndex("package_name")), c.getInt(c.getColumnIndex("intercept_type")));
            }
        }
        return configs;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void configFollowsInstallsAndTheStartupSync() throws Exception {
        // Enqueued at launch.
        boolean queued = false;
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            queued |= job.getService().getClassName().equals(SyncNCConfigJobIntentService.class.getName());
        }
        assertTrue(queued);

        NotificationCleanJunkTest.installLauncherApp(app, "com.example.chat", "Chat");
        NotificationCleanJunkTest.installLauncherApp(app, "com.whatsapp", "WhatsApp");
        NotificationCleanManager.getInstance(app).addConfig("com.example.gone");
        SyncNCConfigJobIntentService service = Robolectric.buildService(SyncNCConfigJobIntentService.class).create().get();
        service.onHandleWork(new Intent());
        Map<String, Integer> configs = configs();
        assertEquals(Integer.valueOf(1), configs.get("com.example.chat"));
        assertEquals(Integer.valueOf(0), configs.get("com.whatsapp"));
        assertEquals(Integer.valueOf(0), configs.get(app.getPackageName()));
        assertFalse(configs.containsKey("com.example.gone"));

        // Android's package broadcasts, as the registered PackageReceiver gets them.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news")));
        await(() -> configs().containsKey("com.example.news"));
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        await(() -> !configs().containsKey("com.example.chat"));

        // The settings list: launcher apps only, not this app, those to clean first, then by name.
        NotificationCleanJunkTest.installLauncherApp(app, "com.example.mail", "Mail");
        List<AppNotificationItem> items = NotificationCleanHelper.getPackagesList(app, app.getPackageManager()).blockingFirst();
        List<String> listed = new ArrayList<>();
        for (AppNotificationItem item : items) {
            listed.add(item.label + " " + item.priority);
        }
        assertEquals(List.of("Chat 1", "Mail 1", "WhatsApp 0"), listed);
    }
}
