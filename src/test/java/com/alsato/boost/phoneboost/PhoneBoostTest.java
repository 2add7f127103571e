package com.alsato.boost.phoneboost;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;

import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.task.ScanTask;
import com.welvelix.common.AsyncTaskUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone boost scan on apps of the test's own: it lists the user apps that run (Android O and
 * later: also those used in the last hour, by usage access), but not this app.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {

    private Application app;

    @Before
    public void runTwoApps() {
        app = RuntimeEnvironment.getApplication();
        installApp(app, "com.example.game", "Game");
        installApp(app, "com.example.chat", "Chat");
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.game", 4321,
                new String[]{"com.example.game"});
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), new String[]{app.getPackageName()});
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(game);
        processes.add(self);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.chat",
                System.currentTimeMillis() - 60_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    @Test
    public void scanListsTheRunningUserAppsButNotThisOne() {
        final List<AppProcess>[] found = new List[1];
        final boolean[] appMode = new boolean[1];
        ScanTask scan = new ScanTask(app);
        scan.listener = new ScanTask.ScanCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long totalSize, boolean complete, List<AppProcess> items) {
            }

            @Override
            public void onFinished(long totalSize, boolean complete, List<AppProcess> items) {
                appMode[0] = complete;
                found[0] = items;
            }
        };
        AsyncTaskUtils.execute(scan);
        waitFor(() -> found[0] != null);
        // From Android O on, apps come without their memory: app mode.
        assertTrue(appMode[0]);
        List<String> names = new ArrayList<>();
        for (AppProcess process : found[0]) {
            names.add(process.appName);
        }
        Collections.sort(names);
        assertEquals(List.of("Chat", "Game"), names);
    }
}
