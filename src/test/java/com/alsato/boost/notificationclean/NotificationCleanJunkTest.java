package com.alsato.boost.notificationclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.BoostTests;
import com.alsato.boost.notificationclean.db.NotificationCleanDatabase;
import com.alsato.boost.notificationclean.event.NotificationCleanEnabledEvent;
import com.alsato.boost.notificationclean.filter.NotificationCleanHelper;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.filter.intercept.NotificationInterceptor;
import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.alsato.boost.notificationclean.model.NotificationGroupInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanJunkTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Installs a user app with a launcher entry and an icon. */
    public static void installLauncherApp(Context app, String packageName, String label) {
        BoostTests.installPackage(app, packageName, label, 0);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    private List<String> junkRows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = NotificationCleanDatabase.getInstance(app).getReadableDatabase()
                .query("notification_manage", null, null, null, null, null, "pkg")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("pkg")) + "#" + c.getInt(c.getColumnIndex("notification_id"))
                        + " " + c.getString(c.getColumnIndex("title")));
            }
        }
        return rows;
    }

    private StatusBarNotification posted(String packageName, int id, int flags) {
        Notification notification = new Notification.Builder(app, "c").setContentTitle("t").build();
        notification.flags |= flags;
        return new StatusBarNotification(packageName, packageName, id, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

        public static class Heard {
        int enabled;

        @Subscribe
        public void on(NotificationCleanEnabledEvent e) {
            enabled++;
        }
    }

    @Test
    public void junkNotificationsAreKeptPerAppAndCleaned() throws Exception {
        NotificationCleanManager manager = NotificationCleanManager.getInstance(app);
        assertFalse(NotificationCleanPrefs.getInfoOpenSuccessHash(app).isEmpty());
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        manager.enable();
        assertTrue(NotificationCleanPrefs.isEnabled(app));
        assertEquals(1, heard.enabled);

        installLauncherApp(app, "com.example.chat", "Chat");
        assertFalse(NotificationInterceptor.shouldIntercept(app, posted("com.example.chat", 7, Notification.FLAG_ONGOING_EVENT)));
        assertTrue(NotificationInterceptor.shouldIntercept(app, posted("com.example.chat", 7, 0)));
        assertFalse(NotificationInterceptor.shouldIntercept(app, posted("com.whatsapp", 7, 0)));

        // Two apps may use the same notification id: each keeps its own row.
        NotificationInterceptor.storeJunkNotification(app, "com.example.chat", 7, "hello", "d", 1L);
        NotificationInterceptor.storeJunkNotification(app, "com.example.shop", 7, "sale", "d", 2L);
        NotificationInterceptor.storeJunkNotification(app, "com.example.chat", 7, "hello again", "d", 3L);
        assertEquals(List.of("com.example.chat#7 hello again", "com.example.shop#7 sale"), junkRows());

        // The summary counts them and shows each app's icon.
        NotificationGroupInfo summary = Executors.newSingleThreadExecutor()
                .submit(() -> NotificationCleanHelper.getNotificationsSummary(app)).get();
        assertEquals(2, summary.count);
        assertEquals(2, summary.notifications.size());
        assertEquals(1, summary.icons.size());

        assertTrue(manager.cleanNotification(false, "com.example.shop", 7));
        assertEquals(List.of("com.example.chat#7 hello again"), junkRows());
        NotificationInterceptor.storeJunkNotification(app, "com.example.mail", 1, "inbox", "d", 4L);
        List<Integer> progress = new ArrayList<>();
        assertNull(manager.cleanAllNotifications(progress::add));
        assertEquals(List.of(0, 1), progress);
        assertTrue(junkRows().isEmpty());
    }
}
