/*
 * Keeps the per-package notification-clean configs in step with the packages that have a launcher
 * activity. enqueueWork schedules onHandleWork, which adds a config for each launcher package that
 * has none yet. It then deletes the config of each configured package that was not found, so
 * running it again changes nothing new.
 */
package com.alsato.boost.notificationclean.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import androidx.core.app.JobIntentService;

import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.notificationclean.filter.NotificationCleanHelper;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.welvelix.common.ThLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncNCConfigJobIntentService extends JobIntentService
{
    private static final ThLogger logger = ThLogger.forClass(SyncNCConfigJobIntentService.class);

    public static void enqueueWork(Context context)
    {
        // JobIntentService requires the same job id for every enqueue of one service class.
        enqueueWork(context, SyncNCConfigJobIntentService.class, 180726, new Intent(context, SyncNCConfigJobIntentService.class));
    }

    @Override
    protected final void onHandleWork(Intent intent)
    {
        Context context = getApplicationContext();
        NotificationCleanManager notificationCleanManager = NotificationCleanManager.getInstance(context);
        PackageManager pm = getPackageManager();
        // query the packages that have a launcher activity
        Intent mainIntent = new Intent();
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setAction(Intent.ACTION_MAIN);
        // A package with several launcher activities appears once for each of them here.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);

        // This set gets entries added and removed below, so the helper must return a mutable set.
        Set<String> configPackageNames = NotificationCleanHelper.queryPackageNames(context);

        Set<String> resolvePackageNames = new HashSet<>();
        for (ResolveInfo resolveInfo : resolveInfoList)
        {
            String packageName = resolveInfo.activityInfo.packageName;
            if (configPackageNames.contains(packageName))
            {
                resolvePackageNames.add(packageName);
            } else
            {
                notificationCleanManager.addConfig(packageName);
                // Adding it here sends later activities of the same package into the first branch,
                // so addConfig runs once per package.
                configPackageNames.add(packageName);
                resolvePackageNames.add(packageName);
            }
        }

        // For example, configs {a, b} and launcher packages {a, c}: c gets a config, the set
        // becomes {a, b, c}, and removing {a, c} leaves {b}, whose config is deleted.
        configPackageNames.removeAll(resolvePackageNames);
        // When every configured package was found, nothing is deleted.
        if (CollectionUtils.isEmpty(configPackageNames))
        {
            return;
        }

        // remove uninstalled packages from configs
        logger.debug("remove uninstalled package configs");
        for (String notInstalledPkg : configPackageNames)
        {
            notificationCleanManager.deleteConfig(notInstalledPkg);
        }
    }
}
