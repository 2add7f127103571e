package com.alsato.boost.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.BoostTests;
import com.alsato.boost.notificationclean.filter.NotificationCleanHelper;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.android.launcher3.helper.AppConfig;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MainServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's one service that the system binds for the action, as Android finds it. */
    private ResolveInfo boundFor(String action) {
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(action).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void theSystemFindsTheListenerAndAccessibilityServicesWithTheirBindPermissions() {
        ResolveInfo listener = boundFor(NotificationListenerService.SERVICE_INTERFACE);
        assertEquals(NotificationMonitorService.class.getName(), listener.serviceInfo.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", listener.serviceInfo.permission);
        ResolveInfo accessibility = boundFor(AccessibilityService.SERVICE_INTERFACE);
        assertEquals(FCAccessibilityService.class.getName(), accessibility.serviceInfo.name);
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", accessibility.serviceInfo.permission);
        assertEquals(R.xml.accessibility_service_config, accessibility.serviceInfo.metaData.getInt("android.accessibilityservice"));
    }

    @Test
    public void theBoundListenerHandsAJunkNotificationToTheCleaner() throws Exception {
        NotificationCleanManager.getInstance(app).enable();
        BoostTests.installApp(app, "com.example.shop", "Shop");
        ServiceController<NotificationMonitorService> controller = Robolectric.buildService(NotificationMonitorService.class).create();
        NotificationMonitorService service = controller.get();
        service.onListenerConnected();

        Notification notification = new Notification.Builder(app, "deals").setContentTitle("Sale today").build();
        StatusBarNotification posted = new StatusBarNotification("com.example.shop", "com.example.shop", 7, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification(posted);
        service.onNotificationPosted(posted);
        BoostTests.waitFor(() -> service.getActiveNotifications().length == 0);
        assertEquals(1, (int) Executors.newSingleThreadExecutor().submit(() -> NotificationCleanHelper.getNotificationsSummary(app).count).get());
        controller.destroy();
    }

    @Test
    public void theReminderJobPostsTheDueReminderAndThenWaitsTwoHours() {
        AppConfig.setFirstInstallTime(app, System.currentTimeMillis() - 3 * 86_400_000L);
        NotificationReminderJobIntentService job = Robolectric.buildService(NotificationReminderJobIntentService.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Junk clean, never done, goes first.
        job.onHandleWork(new Intent());
        assertNotNull(shadowOf(notifications).getNotification(180813));
        notifications.cancelAll();
        job.onHandleWork(new Intent());
        assertEquals(0, shadowOf(notifications).size());
    }
}
