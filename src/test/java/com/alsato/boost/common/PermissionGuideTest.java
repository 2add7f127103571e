package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvelix.common.permissionguide.activity.CommonGuideDialogActivity;
import com.welvelix.common.permissionguide.activity.PermissionRequestAutoCloseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean sent(String name) {
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).events) {
            if (event.first.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private Bundle lastEvent(String name) {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).first.equals(name)) {
                return events.get(i).second;
            }
        }
        return null;
    }

    private void grantNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.alsato.boost.main.service.NotificationMonitorService");
    }

    @Test
    public void theBindNotificationDialogOpensTheListenerSettingsWithAGuideAndClosesOnceGranted() {
        ActivityController<BindNotificationDialogActivity> controller =
                Robolectric.buildActivity(BindNotificationDialogActivity.class).setup();
        BindNotificationDialogActivity host = controller.get();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("BindNotificationDialogFragment")).getDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(sent("click_bind_notification_confirmed"));
        // The guide over the settings page, started last.
        Intent guide = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonGuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(0, guide.getIntExtra("SayWhat", -1));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());

        // Back without granting: the dialog stays for another try.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        grantNotificationAccess();
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        assertEquals("successful", lastEvent("grand_bind_notification").getString("result"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void eachPermissionIsReadFromTheSystemAndItsGuideOpensTheRightPage() {
        ContentResolver resolver = app.getContentResolver();
        assertFalse(PermissionGuideUtils.isNotificationGranted(app));
        grantNotificationAccess();
        assertTrue(PermissionGuideUtils.isNotificationGranted(app));

        // Usage access: the app-ops switch; its default mode leaves the answer to the permission.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(PermissionGuideUtils.isUsageGranted(app));
        shadowOf(app).grantPermissions(android.Manifest.permission.PACKAGE_USAGE_STATS);
        assertTrue(PermissionGuideUtils.isUsageGranted(app));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionGuideUtils.isUsageGranted(app));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionGuideUtils.isUsageGranted(app));

        // Accessibility: one of the app's services in the enabled list, with accessibility on.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Service");
        assertFalse(PermissionGuideUtils.isAccessibilityGranted(app));
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Service:" + app.getPackageName() + "/com.alsato.boost.main.service.FCAccessibilityService");
        assertTrue(PermissionGuideUtils.isAccessibilityGranted(app));
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(PermissionGuideUtils.isAccessibilityGranted(app));

        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionGuideUtils.isOverlayGranted(app));

        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PermissionGuideUtils.showUsageGuide(activity);
        Intent usage = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionRequestAutoCloseActivity.class.getName(), usage.getComponent().getClassName());
        assertEquals("usage_stats", usage.getStringExtra("aola:permission"));
        PermissionGuideUtils.showOverlayGuide(activity);
        assertEquals("float_window", shadowOf(activity).getNextStartedActivity().getStringExtra("aola:permission"));
        PermissionGuideUtils.showAccessibilityGuide(activity);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("SayWhat", -1));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A minute later each guide reports whether its own permission was granted.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Bundle grants = lastEvent("PermissionGrant");
        assertNotNull(grants);
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        String overlay = null;
        String usageResult = null;
        for (Pair<String, Bundle> event : events) {
            if (event.first.equals("PermissionGrant") && event.second.containsKey("Overlay")) {
                overlay = event.second.getString("Overlay");
            }
            if (event.first.equals("PermissionGrant") && event.second.containsKey("Usage")) {
                usageResult = event.second.getString("Usage");
            }
        }
        assertEquals("true", overlay);
        assertEquals("true", usageResult);
    }
}
