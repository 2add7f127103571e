/*
 * Runs as JobIntentService work that removes lock entries for apps that are no longer installed.
 * enqueueClean queues the job, and onHandleWork checks each locked package name against the
 * installed packages and passes the missing ones to unlockApps in a single call.
 */
package com.alsato.boost.applock.service;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds locked packages that are no longer installed and passes them to AppLockManager.unlockApps.
 */
public class CleanLockedAppDBJobIntentService extends JobIntentService {
    private static final ThLogger LOG = ThLogger.forClass(CleanLockedAppDBJobIntentService.class);

    /**
     * 180904 is this job's JobIntentService job id; every enqueue for this class reuses it.
     */
    public static void enqueueClean(Context context) {
        enqueueWork(context, CleanLockedAppDBJobIntentService.class, 180904,
            new Intent(context, CleanLockedAppDBJobIntentService.class));
    }

    @Override
    protected final void onHandleWork(Intent workIntent) {
        Context context = getApplicationContext();
        AppLockManager appLockManager = AppLockManager.getInstance(context);
        List<String> lockedPackages = appLockManager.getLockedPackageNames();


        // With nothing locked, the job returns before it checks any package.
        if (CollectionUtils.isEmpty(lockedPackages)) {
            return;
        }

        List<String> packagesToRemoved = new ArrayList<>();
        for (String lockedPkg : lockedPackages) {
            // For example, with locked packages [a, b, c] where only b has been uninstalled, the
            // list to remove becomes [b].
            if (!AndroidUtils.isPackageInstalled(context, lockedPkg)) {
                packagesToRemoved.add(lockedPkg);
            }
        }

        // If every locked package is still installed, unlockApps is not called at all.
        if (CollectionUtils.isEmpty(packagesToRemoved)) {
            return;
        }

        // The count logged is whatever unlockApps returns for the batch.
        int cnt = appLockManager.unlockApps(packagesToRemoved);
        LOG.debug("Cleaned uninstalled package from applock db, count: " + cnt);
    }
}
