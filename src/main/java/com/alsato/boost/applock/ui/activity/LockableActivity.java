/*
 * Base for screens that relock after the app leaves the foreground, with shared lock state kept in
 * static fields across all instances. Every onStart stamps a shared start time. onStop schedules a
 * check 500 ms later that marks the instance for locking when no LockableActivity has started
 * within 1500 ms of that check. The next onStart of a marked instance launches lock verification
 * unless markUnlocked has been called since. An intent extra can switch the whole mechanism off
 * for one instance.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

public abstract class LockableActivity<P extends BasePresenter> extends BaseCleanLibActivity<P> {

    private static ThLogger log = ThLogger.forClass(LockableActivity.class);

    /**
     * Shared by every instance, so starting another LockableActivity within the app counts as
     * staying in the foreground.
     */
    private static long lastStartTime;
    /**
     * Set by markUnlocked and cleared whenever a stop check decides to lock; while it is set, a
     * marked instance skips verification.
     */
    private static boolean sUnlockedRecently;

    /**
     * Indicate whether lock function is needed after start.
     */
    private boolean needToLock = false;

    /**
     * Skip locking on the next stop.
     */
    boolean passLockForNextStop = false;

    private boolean disableLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            disableLock = intent.getBooleanExtra("disable_lock", false);
        }

        if (savedInstanceState != null && !disableLock) {
            // Restoring the flag makes an activity recreated from saved state still ask for
            // verification.
            needToLock = savedInstanceState.getBoolean("NEED_TO_LOCK", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


        if (disableLock) {
            return;
        }

        lastStartTime = SystemClock.elapsedRealtime();
        log.debug("onStart, class: " + getClass());

        if (!sUnlockedRecently && needToLock) {
            // Purpose 4 is the case in which LockVerifyActivity calls markUnlocked. needToLock
            // stays true here, so each later start asks again until an unlock is marked.
            AppLockManager.startLockVerification(this, 4, null, false, false, false);
        }

        if (sUnlockedRecently && needToLock) {
            needToLock = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!disableLock) {
            outState.putBoolean("NEED_TO_LOCK", needToLock);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (disableLock) {
            return;
        }

        log.debug("onStop, class: " + getClass());

        // Do nothing if is finishing
        if (isFinishing()) {
            return;
        }

        if (passLockForNextStop) {
            passLockForNextStop = false;
            log.debug("mPassLockForNextStop is true, don't lock");
            return;
        }

        // Give it a while before judging if the activity becomes invisible
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                // Example: last start at 10,000 ms, stop at 20,000 and check at 20,500 gives
                // 10,500 > 1500, so the screen locks. Moving to another LockableActivity restamps
                // the start near 20,000, the interval is about 500, and nothing locks. An activity
                // stopped within about 1000 ms of its own start, with no other start in between,
                // also stays unlocked.
                long interval = SystemClock.elapsedRealtime() - lastStartTime;
                if (Math.abs(interval) > 1500) {
                    log.debug("Go to home or covered by other app, set to lock. Interval: " + interval);
                    needToLock = true;
                    sUnlockedRecently = false;
                }
            }
        }, 500);
    }

    public static void markUnlocked() {
        sUnlockedRecently = true;
    }
}
