/*
 * Rebuilds the stored list of recommended apps that are installed. enqueueRefresh queues the work
 * as a JobIntentService job with id 180903. onHandleWork intersects the recommended apps with the
 * launcher apps, saves the result through AppLockManager, and then records the refresh time in
 * AppLockSettings.
 */
package com.alsato.boost.applock.service;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.RecommendedAppsProvider;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.model.PackageItem;

import java.util.ArrayList;
import java.util.List;

public class RefreshInstalledRecommendToLockAppsCacheJobIntentService extends JobIntentService {

    public static void enqueueRefresh(Context context) {
        enqueueWork(context, RefreshInstalledRecommendToLockAppsCacheJobIntentService.class, 180903,
            new Intent(context, RefreshInstalledRecommendToLockAppsCacheJobIntentService.class));
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        AppLockManager appLockManager = AppLockManager.getInstance(getApplicationContext());
        List<PackageItem> launcherApps = appLockManager.getLauncherApps();
        List<PackageItem> recommendedApps = RecommendedAppsProvider.getInstance(getApplicationContext
            ()).getRecommendedApps();
        // With no launcher apps, the job returns without saving a list or updating the refresh
        // time; launcherApps is not checked for null.
        if (launcherApps.size() <= 0) {
            return;
        }

        // A null or empty recommended list also leaves both the saved list and the refresh time
        // unchanged.
        if (recommendedApps == null || recommendedApps.size() <= 0) {
            return;
        }

        // Find app which is installed and recommended
        List<PackageItem> installedRecommendedApps = new ArrayList<>();
        for (PackageItem app : recommendedApps) {
            // indexOf matches items by PackageItem.equals, and the result keeps the order of the
            // recommended list. For example, recommended [X, Y, Z] and launcher [Y, Q, X] give [X,
            // Y].
            int index = launcherApps.indexOf(app);
            if (index >= 0) {
                installedRecommendedApps.add(app);
            }
        }

        // The list is saved even when nothing matched, which replaces the cache with an empty
        // list.
        AppLockManager.getInstance(getApplicationContext()).saveRecommendedApps
            (installedRecommendedApps);

        // The time is written only after a save, so it marks the last completed refresh.
        AppLockSettings.setInstalledRecommendToLockAppsRefreshTime(getApplicationContext(), System.currentTimeMillis());
    }
}
