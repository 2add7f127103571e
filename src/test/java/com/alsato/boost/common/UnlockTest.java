package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.alsato.boost.autoboost.business.AutoBoostManager;
import com.alsato.boost.autoboost.business.AutoBoostSettings;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.chargemonitor.ChargeMonitorTest;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.welvelix.common.MapConfigSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The unlock hub that the start registers: what an unlock (USER_PRESENT) opens or runs. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anUnlockOpensTheChargeReportOrElseADueAutoBoostAndQueuesTheReminderJob() {
        // The start's remote config has set the intervals; the report's is a minute here.
        MapConfigSource.awaitGtm();
        ChargeMonitorPrefs.setShowChargeReportInterval(app, 60_000);
        ChargeMonitorManager.getInstance(app).enableOverchargeAlert();
        AutoBoostManager.getInstance(app).enableAutoBoost();
        AutoBoostSettings.setLastOpenAutoBoostTime(app, System.currentTimeMillis());
        ChargeMonitorTest.battery(app, 50, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();

        // Just plugged in, and a boost suggested a moment ago: nothing opens, the reminder job is queued.
        assertNull(unlock());
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(180908));

        // Two minutes into the charge: the report, in a task of its own.
        ChargeMonitorManager.getInstance(app).chargeStatusData.startTime -= 120_000;
        Intent report = unlock();
        assertEquals(ChargeMonitorActivity.class.getName(), report.getComponent().getClassName());
        assertTrue((report.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Unlocked again: the report was just shown, so auto boost, now due, scans in the background and suggests.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        AutoBoostSettings.setLastOpenAutoBoostTime(app, 0);
        assertNull(unlock());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SuggestBoostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
