/*
 * Process-wide singleton that lists candidate apps, drawing either on running services or on usage
 * events from the last three hours, and skipping protected packages. A package is protected when
 * ProcessFilter whitelists it. Unless always-optimize is on, a package is also protected when its
 * mLastPausedTime entry is at most five minutes old; expired entries are removed as they are
 * checked. Each list holds a package at most once, in first-seen order. Usage-event lookups
 * resolve uids through a per-package cache.
 */
package com.alsato.boost.batterysaver.core;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alsato.boost.batterysaver.model.AppInfo;
import com.alsato.boost.common.AndroidUtils;
import com.alsato.boost.common.CommonSettings;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUsageMonitor
{
    /**
     * Only the application context is kept, so this static reference does not hold on to an
     * Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AppUsageMonitor sInstance;
    private static ThLogger LOG = ThLogger.forClass(AppUsageMonitor.class);

    private Context mAppContext;
    private ActivityManager mActivityManager;
    private UsageStatsManager mUsageStatsManager;
    private PackageManager mPackageManager;
    private Map<String, Integer> mUidCache;
    /**
     * isProtected subtracts these values from SystemClock.elapsedRealtime, so entries must be
     * readings of that clock.
     */
    public Map<String, Long> mLastPausedTime;
    private ProcessFilter whitelist;

    private AppUsageMonitor(Context context)
    {
        mAppContext = context.getApplicationContext();
        mActivityManager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The usage stats service is fetched only on Lollipop MR1 or later. On earlier releases
        // the field stays null.
        if (AndroidUtils.isLollipopMr1OrLater())
        {
            mUsageStatsManager = (UsageStatsManager) mAppContext.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        mPackageManager = mAppContext.getPackageManager();
        mUidCache = new HashMap<>();
        mLastPausedTime = new HashMap<>();
        whitelist = ProcessFilter.getInstance(mAppContext);
    }

    /**
     * Double-checked locking on a volatile field. The context matters only on the first call;
     * later calls ignore it.
     */
    public static AppUsageMonitor getInstance(Context context)
    {
        if (sInstance == null)
        {
            synchronized (AppUsageMonitor.class)
            {
                if (sInstance == null) sInstance = new AppUsageMonitor(context);
            }
        }
        return sInstance;
    }

    /**
     * 判断该应用是否满足受保护条件
     *
     * @param packageName the 包名
     * @param uid         the 应用的uid
     *
     * @return the boolean
     */
    public final boolean isProtected(String packageName, int uid)
    {
        if (whitelist.isWhitelisted(packageName, uid))
            return true;

        // 记录时间后5分钟内仍视为受保护
        if (!CommonSettings.isAlwaysOptimizeEnabled(mAppContext) && mLastPausedTime.containsKey(packageName))
        {
            // Example: an app paused at 1,000,000 ms and checked at 1,200,000 ms gives a gap of
            // 200,000, which is at most 300,000, so it is still protected. Checked at 1,400,000
            // ms, the 400,000 gap drops the entry.
            if (SystemClock.elapsedRealtime() - mLastPausedTime.get(packageName) <= 300000L)
                return true;
            mLastPausedTime.remove(packageName);
        }
        return false;
    }

    private int getUid(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
            return -1;

        // -1 is returned for an unknown package. Failures are not cached, so they are looked up
        // again next time.
        int uid = -1;
        if (mUidCache.containsKey(packageName))
        {
            return mUidCache.get(packageName);
        }
        // The second containsKey under the lock stops a thread that waited from repeating a lookup
        // another thread has just cached.
        synchronized (AppUsageMonitor.class)
        {
            if (mUidCache.containsKey(packageName))
                return mUidCache.get(packageName);
            try
            {
                ApplicationInfo info = mPackageManager.getPackageInfo(packageName, 0).applicationInfo;
                uid = info.uid;
                mUidCache.put(packageName, uid);
            } catch (PackageManager.NameNotFoundException e)
            {
                LOG.error("PackageName Not Found: " + packageName);
            }
            return uid;
        }
    }

    /**
     * 根据运行的service中获取应用信息
     *
     * @return the app list
     */
    public final List<AppInfo> getRunningServiceApps()
    {
        // Integer.MAX_VALUE asks for every running service. Each service's own uid goes straight
        // to the protection check.
        List<ActivityManager.RunningServiceInfo> runningServices = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        List<AppInfo> appList = new ArrayList<>();
        Set<String> packageSet = new HashSet<>();
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServices)
        {
            String packageName = serviceInfo.service.getPackageName();
            if (isProtected(packageName, serviceInfo.uid))
            {
                continue;
            }
            // A package with several running services is added only once.
            if (packageSet.contains(packageName))
            {
                continue;
            }
            packageSet.add(packageName);
            AppInfo appInfo = new AppInfo(packageName);
            appList.add(appInfo);
        }
        return appList;
    }

    /**
     * 根据应用的使用状态获取应用信息
     *
     * @return the app list
     */
    public final List<AppInfo> getUsageStatsApps()
    {
        List<AppInfo> appList = new ArrayList<>();
        Set<String> packageSet = new HashSet<>();
        long now = System.currentTimeMillis();
        // The window runs from three hours ago (10,800,000 ms) to 2.5 seconds past now.
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(now - 3 * 60 * 60 * 1000, now + 2500L);
        if (usageEvents != null)
        {
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.hasNextEvent())
            {
                // One Event object is reused for every read. Events that fail to load are skipped.
                if (usageEvents.getNextEvent(event))
                {
                    String packageName = event.getPackageName();
                    // Protection is tested before the duplicate check. As a result, a protected
                    // package is re-tested on each of its events, and getUid may hand -1 for an
                    // unknown name.
                    if (isProtected(packageName, getUid(packageName)))
                    {
                        continue;
                    }
                    if (packageSet.contains(packageName))
                    {
                        continue;
                    }
                    packageSet.add(packageName);
                    AppInfo appInfo = new AppInfo(packageName);
                    appList.add(appInfo);
                }
            }
        }
        return appList;
    }
}
