package com.alsato.boost.applock.monitor;

import static com.alsato.boost.applock.service.AppLockMonitorServiceTest.await;
import static com.alsato.boost.applock.service.AppLockMonitorServiceTest.bringToFront;
import static com.alsato.boost.applock.service.AppLockMonitorServiceTest.grantUsageAccess;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delay lock: an app unlocked since the screen went off opens without the lock (with a one-time
 * hint); other locked apps still lock, unless the delay covers all apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundAppMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private ForegroundAppMonitor monitor;

    private void front(String packageName) {
        bringToFront(app, packageName);
        await(() -> packageName.equals(monitor.latestActivePackage));
    }

    @Test
    public void delayLockSparesUnlockedAppsPerAppOrAll() {
        grantUsageAccess(app);
        monitor = ForegroundAppMonitor.getInstance(app);
        monitor.listener = new ForegroundAppMonitor.LockingScreenListener() {
            @Override
            public boolean showLockingScreen(String packageName, boolean disguiseMode) {
                return seen.add(packageName);
            }

            @Override
            public boolean isLockingScreenShowing() {
                return false;
            }

            @Override
            public void dismissLockingScreen(String lockedPackageName, String newPackageName) {
            }

            @Override
            public void showReLockingHints() {
                seen.add("hint");
            }
        };
        ForegroundAppMonitor.DelayLockOptions options = new ForegroundAppMonitor.DelayLockOptions();
        options.showReLockHint = true;
        monitor.setDelayLockOptions(options);
        monitor.setDelayLockEnabled(true);
        monitor.setWhitelist(List.of("com.example.a", "com.example.b"));
        monitor.activityMonitor.start();

        // Per app: a, once unlocked, opens again with a hint; b still locks.
        front("com.example.a");
        monitor.markPackageUnlocked("com.example.a");
        front("com.example.home");
        front("com.example.a");
        front("com.example.home");
        front("com.example.b");
        assertEquals(List.of("com.example.a", "hint", "com.example.b"), seen);

        // All apps: one unlock spares every locked app.
        options.delayAllApps = true;
        monitor.markPackageUnlocked("com.example.b");
        front("com.example.home");
        front("com.example.a");
        assertEquals(List.of("com.example.a", "hint", "com.example.b", "hint"), seen);

        // Switched off, the lock is back.
        monitor.setDelayLockEnabled(false);
        front("com.example.home");
        front("com.example.a");
        monitor.activityMonitor.stop();
        assertEquals(List.of("com.example.a", "hint", "com.example.b", "hint", "com.example.a"), seen);
    }
}
