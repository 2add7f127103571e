package com.alsato.boost.appmanager.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.alsato.boost.appmanager.model.AppEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the apps the user has installed (those with a launcher entry), as AppEntry rows.
 */
public final class AppInfoLoader {

    @SuppressLint("StaticFieldLeak")
    private static AppInfoLoader instance;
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
                entry.installDate = packageInfo.firstInstallTime;
                entry.updateTime = packageInfo.lastUpdateTime;
                entries.add(entry);
            } catch (PackageManager.NameNotFoundException e) {
                // Removed while the list was read.
            }
        }
        return entries;
    }
}
