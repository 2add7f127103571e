package com.alsato.boost.phoneboost;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.alsato.boost.autoboost.task.AutoBoostTask;
import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.autoboost.ui.presenter.AutoBoostPresenter;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.task.ScanTask;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.alsato.boost.phoneboost.ui.presenter.CleanMemoryPresenter;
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
 * Phone boost and auto boost on apps of the test's own: the scan lists the user apps that run
 * (Android O and later: those used in the last hour, by usage access), the clean kills them.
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
    public void scanListsTheRunningUserAppsAndCleanKillsThem() {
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

        assertTrue(PhoneBoostManager.getInstance(app).boostManager.needBoost());
        CleanView view = new CleanView(app);
        CleanMemoryPresenter presenter = new CleanMemoryPresenter();
        presenter.takeView(view);
        presenter.startClean(found[0]);
        waitFor(() -> view.count >= 0);
        assertTrue(view.coolingShown);
        assertEquals(2, view.count);
        String killed = shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage();
        assertTrue(killed.equals("com.example.game") || killed.equals("com.example.chat"));
        assertTrue(BoostTimeStore.getLastBoostTime(app) > 0);
        assertFalse(PhoneBoostManager.getInstance(app).boostManager.needBoost());
    }

    @Test
    public void autoBoostScansThenItsScreenBoostsTheApps() {
        final List<AppProcess>[] found = new List[1];
        AutoBoostTask task = new AutoBoostTask(app);
        task.listener = new AutoBoostTask.ResultListener() {
            @Override
            public void onResult(long totalSize, boolean fullScan, List<AppProcess> results) {
                found[0] = results;
            }

            @Override
            public void onCancelled() {
            }
        };
        AsyncTaskUtils.execute(task);
        waitFor(() -> found[0] != null);
        assertEquals(2, found[0].size());

        final int[] progress = {-1};
        final boolean[] started = {false};
        AutoBoostPresenter presenter = new AutoBoostPresenter();
        presenter.takeView(new AutoBoostContract.ScanView() {
            @Override
            public void onScanStarted() {
                started[0] = true;
            }

            @Override
            public void onScanProgress(long currentSize, int processedNum) {
                progress[0] = processedNum;
            }

            @Override
            public Context getContext() {
                return app;
            }
        });
        presenter.startBoosting(found[0]);
        waitFor(() -> progress[0] >= 0);
        assertTrue(started[0]);
        assertEquals(2, progress[0]);
    }

    private static final class CleanView implements CleanMemoryContract.View2 {
        final Context context;
        volatile boolean coolingShown;
        volatile int count = -1;

        CleanView(Context context) {
            this.context = context;
        }

        @Override
        public void showCoolingDown() {
            coolingShown = true;
        }

        @Override
        public void onCleaned(long releasedSize, int releasedCount) {
            count = releasedCount;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
