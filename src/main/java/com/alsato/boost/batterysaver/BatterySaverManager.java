package com.alsato.boost.batterysaver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.alsato.boost.batterysaver.core.AppUsageMonitor;
import com.alsato.boost.batterysaver.model.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide singleton that holds only the application context, so the static reference does not
 * keep an activity alive.
 */
public class BatterySaverManager
{
    @SuppressLint("StaticFieldLeak")
    private static volatile BatterySaverManager sInstance;

    private Context mAppContext;
    public AppUsageMonitor mMonitor;

    public static BatterySaverManager getInstance(Context context)
    {
        if (sInstance == null)
        {
            synchronized (BatterySaverManager.class)
            {
                if (sInstance == null) sInstance = new BatterySaverManager(context);
            }
        }
        return sInstance;
    }

    private BatterySaverManager(Context context)
    {
        mAppContext = context.getApplicationContext();
        mMonitor = AppUsageMonitor.getInstance(context);
    }

    public final List<AppInfo> getRunningApps()
    {
        AppUsageMonitor monitor = mMonitor;
        // The source of running apps depends on the API level: below N the process list, N to
        // N_MR1 running services, O and later usage events.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            List<com.jaredrummler.android.processes.models.AndroidAppProcess> processes = com.jaredrummler.android.processes.AndroidProcesses.getRunningAppProcesses();
            List<AppInfo> appList = new ArrayList<>();
            Set<String> packageSet = new HashSet<>();
            for (com.jaredrummler.android.processes.models.AndroidAppProcess process : processes)
            {
                String packageName = process.getPackageName();
                // Skips protected entries and keeps only the first occurrence of each package
                // name.
                if (!monitor.isProtected(packageName, process.uid) && !packageSet.contains(packageName))
                {
                    packageSet.add(packageName);
                    appList.add(new AppInfo(packageName));
                }
            }
            return appList;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return monitor.getRunningServiceApps();
        return monitor.getUsageStatsApps();
    }
}
