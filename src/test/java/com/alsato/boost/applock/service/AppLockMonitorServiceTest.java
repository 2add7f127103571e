package com.alsato.boost.applock.service;

import static com.alsato.boost.BoostTests.installPackage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.business.BreakInManager;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenActivity;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.monitor.ForegroundAppMonitor;
import com.android.launcher3.LauncherApplication;
import com.welvelix.common.ui.view.dialpad.DialPadCell;
import com.welvelix.common.ui.view.dialpad.DialPadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.function.Supplier;

import dcmobile.welvelix.launcher.R;

/**
 * Lock an app without overlay permission: the monitor started at launch sees a locked app come to
 * the front and opens the locking activity; wrong PINs are counted and photographed at the
 * threshold, the right one unlocks, and an app taken off the list is no longer locked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLockMonitorServiceTest.LockedApplication.class)
public class AppLockMonitorServiceTest {

    static final String CHAT = "com.example.chat";

    /** App lock set up earlier: PIN 1234, one locked app, break-in photos from the 2nd wrong PIN. */
    public static class LockedApplication extends LauncherApplication {
        @Override
        public void onCreate() {
            AppLockPasswords.setPinPassword(this, "1234");
            AppLockManager.getInstance(this).lockApp(CHAT);
            AppLockSettings.getInstance(this).setBreakInAlertsEnabled(true);
            AppLockSettings.setAppLockEnabled(this, true);
            super.onCreate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    public static <T> T await(Supplier<T> what) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    /** The intent the app sent to the monitor service with this action. */
    public static Intent monitorIntent(Application app, String action) {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (AppLockMonitorService.class.getName().equals(i.getComponent().getClassName()) && action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** The app comes to the front, as usage stats report it. */
    public static void bringToFront(Application app, String packageName) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    public static void grantUsageAccess(Application app) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private static void type(View lockingView, String keys) {
        DialPadView pad = lockingView.findViewById(R.id.dialpad);
        for (char key : keys.toCharArray()) {
            int code = key == '>' ? 256 : key - '0';
            for (int i = 0; i < pad.getChildCount(); i++) {
                View cell = pad.getChildAt(i);
                if (cell.hasOnClickListeners() && ((DialPadCell) cell).getCode() == code) {
                    cell.performClick();
                }
            }
        }
    }

    @Test
    public void aLockedAppInFrontIsLockedUntilTheRightPinAndBreakInsArePhotographed() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        installPackage(app, CHAT, "Chat", 0);
        grantUsageAccess(app);

        // The launch started the monitor.
        Intent start = monitorIntent(app, "start_monitor");
        assertNotNull(start);
        Robolectric.buildService(AppLockMonitorService.class, start).create().startCommand(0, 1);

        bringToFront(app, CHAT);
        Intent lock = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LockingScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(CHAT, lock.getStringExtra("package_name"));

        ActivityController<LockingScreenActivity> screen = Robolectric.buildActivity(LockingScreenActivity.class, lock).setup();
        View lockingView = screen.get().findViewById(R.id.v_pin_area).getRootView();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.v_pin_area).getVisibility());
        // The menu's last item, the random keyboard, is saved.
        screen.get().findViewById(R.id.iv_more).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        View random = menu.getChildAt(menu.getChildCount() - 1);
        assertEquals("Random keyboard", ((TextView) random.findViewById(R.id.tv_title)).getText().toString());
        random.performClick();
        assertTrue(AppLockSettings.isPinPadOptionEnabled(app));
        type(lockingView, "9999>");
        type(lockingView, "5678>");
        assertFalse(screen.get().isFinishing());

        // The second wrong PIN took a photo and wrote a report.
        BreakInManager breakIn = BreakInManager.getInstance(app);
        Cursor reports = await(() -> {
            Cursor c = breakIn.getBreakInReports();
            return c.moveToFirst() ? c : null;
        });
        assertNotNull(reports);
        assertEquals(1, reports.getCount());
        assertEquals(CHAT, reports.getString(reports.getColumnIndexOrThrow("package_name")));
        assertEquals("5678", reports.getString(reports.getColumnIndexOrThrow("wrongly_attempt_code")));
        assertEquals(2, reports.getInt(reports.getColumnIndexOrThrow("locking_type")));
        assertTrue(new File(reports.getString(reports.getColumnIndexOrThrow("photo_path"))).isFile());
        reports.close();

        type(lockingView, "1234");
        assertTrue(screen.get().isFinishing());
        ForegroundAppMonitor monitor = ForegroundAppMonitor.getInstance(app);
        assertTrue(monitor.relockPending);

        // Taken off the list, the last locked app is no longer locked.
        AppLockManager.getInstance(app).unlockApp(CHAT);
        Robolectric.buildService(AppLockMonitorService.class, monitorIntent(app, "config_changed")).create().startCommand(0, 2);
        bringToFront(app, "com.example.other");
        await(() -> "com.example.other".equals(monitor.latestActivePackage));
        bringToFront(app, CHAT);
        await(() -> CHAT.equals(monitor.latestActivePackage));
        assertEquals(CHAT, monitor.latestActivePackage);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the attempt at the threshold was photographed.
        assertEquals(1, breakIn.getBreakInReports().getCount());
    }
}
