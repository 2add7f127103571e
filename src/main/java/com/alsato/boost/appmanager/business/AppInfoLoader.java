package com.alsato.boost.appmanager.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.os.Build;
import android.os.Process;

import com.alsato.boost.appmanager.model.AppSize;
import com.alsato.boost.common.PermissionGuideUtils;

import com.alsato.boost.appmanager.model.AppEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the apps the user has installed (those with a launcher entry), as AppEntry rows.
 */
public final class AppInfoLoader {

    @SuppressLint("StaticFieldLeak")
    private static volatile AppInfoLoader instance;
    private final Context context;

    private AppInfoLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppInfoLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInfoLoader.class) {
                if (instance == null) {
                    instance = new AppInfoLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * One entry per launchable package other than this app, with its label, APK path and dates.
     */
    public List<AppEntry> loadAppEntries() {
        PackageManager pm = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(launcherIntent, 0);
        Set<String> seen = new HashSet<>();
        List<AppEntry> entries = new ArrayList<>();
        for (ResolveInfo info : activities) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName()) || !seen.add(packageName)) {
                continue;
            }
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                AppEntry entry = new AppEntry(packageName);
                entry.name = appInfo != null ? String.valueOf(pm.getApplicationLabel(appInfo)) : packageName;
                entry.apkPath = appInfo != null ? appInfo.sourceDir : null;
                entry.flags = appInfo != null ? appInfo.flags : 0;
                entry.versionName = packageInfo.versionName;
                // The name tab sorts by this key, and search matches it.
                entry.searchKey = entry.name.toLowerCase();
                entry.installDate = packageInfo.firstInstallTime;
                entry.updateTime = packageInfo.lastUpdateTime;
                entries.add(entry);
            } catch (PackageManager.NameNotFoundException e) {
                // Removed while the list was read.
            }
        }
        return entries;
    }

    /**
     * Whether the app may read other apps' sizes (usage access).
     */
    public boolean hasAccess() {
        return PermissionGuideUtils.isUsageGranted(context);
    }

    /**
     * Works out each app's size (code, data and cache) into AppDataManager's cache, which tells
     * the screens about each size and about the cache state. An app whose storage stats can't be
     * read counts the size of its APK.
     */
    public Boolean loadAppsSize(List<AppEntry> apps) {
        AppDataManager appDataManager = AppDataManager.getInstance();
        appDataManager.setCacheState(AppDataManager.CacheState.Updating);
        for (AppEntry app : new ArrayList<>(apps)) {
            AppSize appSize = new AppSize();
            appSize.packageName = app.packageName;
            appSize.size = getAppSize(app);
            appDataManager.putAppSize(appSize);
        }
        appDataManager.setCacheState(AppDataManager.CacheState.Updated);
        return Boolean.TRUE;
    }

    private long getAppSize(AppEntry app) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(app.packageName, 0);
                StorageStats stats = storageStatsManager.queryStatsForPackage(appInfo.storageUuid, app.packageName, Process.myUserHandle());
                return stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes();
            } catch (Exception e) {
                // No usage access, or the app is gone: fall back to its APK below.
            }
        }
        return app.apkPath != null ? new File(app.apkPath).length() : 0;
    }

    /**
     * The app's label, or the package name when the app is not installed.
     */
    public String getAppName(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
