/*
 * Tracks whether this app holds the usage-stats app-op and keeps a UsageStatsManager for
 * TopAppMonitor to query. getInstance must run before hasUsageAccess, since the check reads the
 * static application context the constructor sets. The permission result is cached and refreshed
 * at most once a second.
 */
package com.alsato.boost.applock.monitor2;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.PermissionGuideUtils;
import com.welvelix.common.ThLogger;

public class AppUsageController {

    @SuppressLint("StaticFieldLeak")
    private static volatile AppUsageController instance;

    private static Context appContext;
    private static long lastCheckTime;
    private static boolean hasUsagePermission;

    /**
     * Stays null where isSupported is false; callers must check isSupported first.
     */
    UsageStatsManager usageStatsManager;

    private static int appUid = -1;
    static final ThLogger logger = ThLogger.getLogger("AppUsageController");

    public static AppUsageController getInstance(Context context) {
        if (instance == null) {
            synchronized (AppUsageController.class) {
                if (instance == null) {
                    instance = new AppUsageController(context);
                }
            }
        }

        return instance;
    }

    private AppUsageController(Context context) {
        appContext = context.getApplicationContext();

        if (PermissionGuideUtils.isLollipopMr1OrLater()) {
            usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
        }
    }

    public static boolean isSupported() {
        return PermissionGuideUtils.isLollipopMr1OrLater();
    }

    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        long now = SystemClock.elapsedRealtime();
        // lastCheckTime starts at 0, so the first call checks; later calls within 1000 ms of the
        // last check return the cached answer.
        if (now - lastCheckTime >= 1000) {
            lastCheckTime = now;

            // The uid is looked up once; on failure it stays -1, permission reads false, and the
            // lookup is retried at the next refresh.
            if (appUid < 0) {
                try {
                    ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                    appUid = applicationInfo.uid;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            if (appUid < 0) {
                hasUsagePermission = false;
            } else {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                // When AppOpsManager is unavailable the previous cached answer is kept.
                if (appOps != null) {
                    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, appUid, context.getPackageName());

                    // Any mode other than allowed, including the default mode, counts as no
                    // access.
                    hasUsagePermission = (mode == AppOpsManager.MODE_ALLOWED);
                }
            }
        }

        return hasUsagePermission;
    }
}
