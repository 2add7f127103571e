/*
 * Keeps the set of locked packages in a local table, and covers the work around it: locking,
 * unlocking and disguising rows, reading rows back in three shapes, and caching a "|"-joined list
 * of recommended packages in settings. It also lists launcher apps, starts and stops the monitor
 * service, and opens the pattern or PIN confirmation screen. One process-wide instance holds the
 * application context and the LockedAppDao. Each write that changes at least one row calls
 * AppLockAlarmScheduler.schedule, with 4 for lock changes and 13 for disguise. Writes that fail or
 * change nothing schedule nothing.
 */
package com.alsato.boost.applock.business;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alsato.boost.applock.business.event.FlagHolder;
import com.alsato.boost.applock.config.AppLockAlarmScheduler;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.db.LockedAppCursorHolder;
import com.alsato.boost.applock.db.LockedAppDao;
import com.alsato.boost.applock.model.AppEntry;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.service.RefreshInstalledRecommendToLockAppsCacheJobIntentService;
import com.alsato.boost.applock.ui.activity.ConfirmLockPatternActivity;
import com.alsato.boost.applock.ui.activity.ConfirmLockPinActivity;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.ServiceStarter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppLockManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile AppLockManager sInstance;
    private static final ThLogger logger = ThLogger.forClass(AppLockManager.class);
    public Context appContext;
    public LockedAppDao database;

    private AppLockManager(Context context) {
        // The application context is kept rather than the caller's, so the static instance does
        // not hold on to an activity.
        appContext = context.getApplicationContext();
        database = new LockedAppDao(context);
    }

    /**
     * This is double-checked locking on a volatile field. Only the first call constructs the
     * instance, and later context arguments are ignored.
     */
    public static AppLockManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppLockManager.class) {
                if (sInstance == null) {
                    sInstance = new AppLockManager(context);
                }
            }
        }

        return sInstance;
    }

    public final boolean lockApp(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        // SQLiteDatabase.insert returns the new row id, or -1 on error. So any failed insert
        // leaves result false and skips scheduling.
        boolean result = database.dbHelper.getWritableDatabase().insert("locked_app", null, values) > 0;
        if (result) {
            AppLockAlarmScheduler.schedule(appContext, 4);
        }

        return result;
    }

    /**
     * True only if at least one row was removed (or a fake entry's feature was switched off). An
     * unknown package returns false and schedules nothing.
     */
    public final boolean unlockApp(String packageName) {
        // The fake recents and incoming-call entries are lock features, not rows: once the user
        // has verified "do not lock" on them, the feature is switched off.
        if ("com.recents.task.fake".equals(packageName)) {
            AppLockSettings.getInstance(appContext).setRecentTasksLockEnabled(false);
            return true;
        } else if ("com.welvelix.incomingcall.fake".equals(packageName)) {
            AppLockSettings.getInstance(appContext).setIncomingCallLockEnabled(false);
            return true;
        }
        // delete returns how many rows it removed, so an unknown package gives 0 and false.
        boolean result = database.delete(packageName) > 0;
        if (result) {
            AppLockAlarmScheduler.schedule(appContext, 4);
        }

        return result;
    }

    /**
     * Counts the packages whose delete removed at least one row. The fake feature entries get no
     * special handling here, unlike unlockApp. Scheduling happens once after the loop, not per
     * package. An empty collection returns 0 and schedules nothing.
     */
    public final int unlockApps(Collection<String> packageNames) {
        int count = 0;
        for (String pkgName : packageNames) {
            if (database.delete(pkgName) > 0) {
                count++;
            }
        }

        if (count > 0) {
            AppLockAlarmScheduler.schedule(appContext, 4);
        }

        return count;
    }

    /**
     * Disguises every locked app. Returns the number of rows changed; when none changed, no
     * change is sent.
     */
    public final int disguiseAllApps() {
        int count = database.updateAllDisguise(true);
        if (count > 0) {
            AppLockAlarmScheduler.schedule(appContext, 13);
        }

        return count;
    }

    public final List<String> getLockedPackageNames() {
        List<String> list = new ArrayList<>();
        // try-with-resources closes the cursor holder even if reading throws. An empty table makes
        // moveToFirst false and yields an empty list.
        try (LockedAppCursorHolder cursor = new LockedAppCursorHolder(database.queryAll())) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getPackageName());
                } while (cursor.moveToNext());
            }
        }

        return list;
    }

    public final List<PackageItem> getLockedApps() {
        List<PackageItem> list = new ArrayList<>();
        // Same walk as getLockedPackageNames, but each name is wrapped in a PackageItem.
        try (LockedAppCursorHolder cursor = new LockedAppCursorHolder(database.queryAll())) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new PackageItem(cursor.getPackageName()));
                } while (cursor.moveToNext());
            }
        }

        return list;
    }

    /**
     * Each AppEntry carries the row id, package name and disguise flag, in the order queryAll returns
     * them.
     */
    public final List<AppEntry> getLockRecords() {
        List<AppEntry> list = new ArrayList<>();
        try (LockedAppCursorHolder cursor = new LockedAppCursorHolder(database.queryAll())) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new AppEntry(cursor.getId(), cursor.getPackageName(), cursor.isDisguised()));
                } while (cursor.moveToNext());
            }
        }

        return list;
    }

    /**
     * Joins the names with "|" and no trailing separator, so [a, b, c] becomes "a|b|c". An empty
     * list stores "", which getRecommendedApps treats as no cache.
     */
    public final void saveRecommendedApps(List<PackageItem> packageItemList) {
        StringBuilder pkgBuilder = new StringBuilder();
        for (PackageItem packageItem : packageItemList) {
            if (pkgBuilder.length() > 0) {
                pkgBuilder.append("|");
            }
            pkgBuilder.append(packageItem.packageName);
        }
        AppLockSettings.setInstalledRecommendToLockApps(appContext, pkgBuilder.toString());
    }

    /**
     * Returns null when nothing is cached, after queueing a refresh, so callers must handle null.
     * When the cache is present it is returned at once, even if stale, and a refresh runs in the
     * background.
     */
    public final String[] getRecommendedApps() {
        String pkgsString = AppLockSettings.getInstalledRecommendToLockApps(appContext);
        if (TextUtils.isEmpty(pkgsString)) {
            logger.debug("No Recommend Installed Apps, refresh cache now");
            RefreshInstalledRecommendToLockAppsCacheJobIntentService.enqueueRefresh(appContext);
            return null;
        }

        long sinceLastRefreshInterval = System.currentTimeMillis() - AppLockSettings.getInstalledRecommendToLockAppsRefreshTime(appContext);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int. A negative interval means
        // the stored time is ahead of the clock, and it is also treated as stale. Example: a
        // refresh 25 hours ago gives 90,000,000 > 86,400,000, so a refresh is queued but the old
        // list is still returned.
        if (sinceLastRefreshInterval < 0 || sinceLastRefreshInterval > 24 * 60 * 60 * 1000) {
            logger.debug("More than 1 day since last refresh Installed Recommend to lock Apps, refresh again.");
            RefreshInstalledRecommendToLockAppsCacheJobIntentService.enqueueRefresh(appContext);
        }

        // split takes a regex, so the pipe is escaped. Trailing empty strings are dropped.
        return pkgsString.split("\\|");
    }

    /**
     * Collects packages that have a launcher activity. Going through a set makes an app with
     * several launcher activities appear once, by PackageItem's equals and hashCode. The list
     * order follows HashSet iteration, not the package manager's order.
     */
    public final List<PackageItem> getLauncherApps() {
        PackageManager packageManager = appContext.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

        Set<PackageItem> packageItemSet = new HashSet<>(resolveInfoList.size());

        String thisPackageName = appContext.getPackageName();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (thisPackageName.equals(resolveInfo.activityInfo.packageName)) {
                // Exclude self
                continue;
            }

            packageItemSet.add(new PackageItem(resolveInfo.activityInfo.packageName));
        }

        return new ArrayList<>(packageItemSet);
    }

    public final boolean hasSecurityQuestion() {
        String securityQuestion = AppLockSettings.getSecurityQuestion(appContext);
        return !TextUtils.isEmpty(securityQuestion);
    }

    public final void startMonitor() {
        // Starting and stopping both send an intent to the same service, which tells them apart by
        // the action string.
        Intent intent = new Intent(appContext, AppLockMonitorService.class);
        intent.setAction("start_monitor");
        if (!ServiceStarter.getInstance(appContext).startService(intent, false)) {
            logger.error("Failed to start AppLockMonitorService");
        }
    }

    public final void stopMonitor() {
        Intent intent = new Intent(appContext, AppLockMonitorService.class);
        intent.setAction("stop_monitor");
        if (!ServiceStarter.getInstance(appContext).startService(intent, false)) {
            logger.error("Stop ApplockMonitorService, failed to start AppLockMonitorService");
        }
    }

    /**
     * Passes fixed flags: no FLAG_ACTIVITY_NEW_TASK, stop_fingerprint true, and the screen stays
     * in recents.
     */
    public static void startVerifyLock(Context context, int requestCode, String packageName) {
        startLockVerification(context, requestCode, packageName, false, true, false);
    }

    // 启动confirmlockpatternactivity或者confirmlockpinactivity
    public static void startLockVerification(Context context, int requestCode, String data, boolean clearTop, boolean stopFPMonitor, boolean excludeFromRecents) {
        int lockType = AppLockSettings.getLockType(context);
        if (lockType == 1 && !TextUtils.isEmpty(AppLockSettings.getPatternPassword(context))) {
            Intent intent = new Intent(context, ConfirmLockPatternActivity.class);
            intent.putExtra("purpose", requestCode);
            intent.putExtra("data", data);
            intent.putExtra("stop_fingerprint", stopFPMonitor);
            // When clearTop is true the intent gets FLAG_ACTIVITY_NEW_TASK. Android requires that
            // flag when an activity is started from a non-activity context.
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (excludeFromRecents) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }

            context.startActivity(intent);
            return;
        }

        if (lockType == 2 && !TextUtils.isEmpty(AppLockSettings.getPinPassword(context))) {
            Intent intent = new Intent(context, ConfirmLockPinActivity.class);
            intent.putExtra("purpose", requestCode);
            intent.putExtra("data", data);
            intent.putExtra("stop_fingerprint", stopFPMonitor);
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (excludeFromRecents) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }

            context.startActivity(intent);
            return;
        }

        logger.error("Unexpected lock type, lockType: " + lockType);
    }

    public final void setAppLockEnabled(boolean enabled) {
        // The setting is written before the FlagHolder event is posted, so subscribers that read
        // the setting in response see the new value.
        AppLockSettings.setAppLockEnabled(appContext, enabled);
        EventBus.getDefault().post(new FlagHolder(enabled));
    }
}
