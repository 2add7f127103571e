package com.alsato.boost.phoneboost.core;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Process;

import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.phoneboost.business.BoostProgressListener;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.ProcessListResult;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's memory and the user apps that run, and kills them, through Android's
 * ActivityManager. Before Android O every app's processes and their memory are listed; from O on
 * Android lists only this app's own processes, so the apps come from usage access (the apps used
 * in the last hour) and the scan is in app mode: apps without their memory.
 */
public class PhoneBoostEngine {
    private static final ThLogger LOG = ThLogger.forClass(PhoneBoostEngine.class);
    private static final long RECENT_USE_MILLIS = 60 * 60 * 1000L;
    private static final long BOOST_INTERVAL_MILLIS = 5 * 60 * 1000L;

    private final Context context;

    public PhoneBoostEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Whether the apps that run can be read: always before Android O, with usage access after.
     */
    public boolean isAvailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || isUsageAccessGranted();
    }

    public boolean isUsageAccessGranted() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * A boost is due unless the phone was boosted in the last five minutes.
     */
    public boolean needBoost() {
        long last = BoostTimeStore.getLastBoostTime(context);
        long now = System.currentTimeMillis();
        return now < last || now - last > BOOST_INTERVAL_MILLIS;
    }

    public MemoryInfo getMemoryInfo() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return new MemoryInfo(info.totalMem, info.availMem);
    }

    /**
     * Lists the running user apps other than this one, largest first, telling the listener of
     * each as it is found.
     */
    public ProcessListResult scan(BoostProgressListener listener) {
        ProcessListResult result = new ProcessListResult();
        boolean appMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        result.complete = appMode;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return result;
        }

        Map<String, List<Integer>> pidsByPackage = new LinkedHashMap<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                String[] packages = process.pkgList != null && process.pkgList.length > 0
                        ? process.pkgList : new String[]{process.processName};
                for (String packageName : packages) {
                    List<Integer> pids = pidsByPackage.get(packageName);
                    if (pids == null) {
                        pids = new ArrayList<>();
                        pidsByPackage.put(packageName, pids);
                    }
                    pids.add(process.pid);
                }
            }
        }
        if (appMode && isUsageAccessGranted()) {
            for (String packageName : recentlyUsedPackages()) {
                if (!pidsByPackage.containsKey(packageName)) {
                    pidsByPackage.put(packageName, new ArrayList<Integer>());
                }
            }
        }

        PackageManager pm = context.getPackageManager();
        for (Map.Entry<String, List<Integer>> entry : pidsByPackage.entrySet()) {
            if (listener != null && listener.isCancelled()) {
                return result;
            }
            String packageName = entry.getKey();
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            ApplicationInfo appInfo;
            try {
                appInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppProcess app = new AppProcess(packageName);
            app.appName = String.valueOf(pm.getApplicationLabel(appInfo));
            app.pids = toArray(entry.getValue());
            app.memorySize = memoryOf(am, app.pids);
            if (app.memorySize > 0) {
                result.totalSize += app.memorySize;
            }
            result.addSortedItem(app);
            if (listener != null) {
                listener.onProgress(result.totalSize, appMode, app);
            }
        }
        return result;
    }

    /**
     * Kills the apps in the background and answers the memory they held, in bytes.
     */
    public long clean(Collection<AppProcess> apps) {
        long freed = 0;
        if (apps == null) {
            return freed;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (AppProcess app : apps) {
            if (am != null) {
                am.killBackgroundProcesses(app.packageName);
            }
            if (app.memorySize > 0) {
                freed += app.memorySize;
            }
        }
        return freed;
    }

    private List<String> recentlyUsedPackages() {
        List<String> packages = new ArrayList<>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return packages;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - RECENT_USE_MILLIS, now);
        if (events == null) {
            return packages;
        }
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                    && !packages.contains(event.getPackageName())) {
                packages.add(event.getPackageName());
            }
        }
        return packages;
    }

    private static long memoryOf(ActivityManager am, int[] pids) {
        if (pids.length == 0) {
            return -1L;
        }
        try {
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
            if (infos == null) {
                return -1L;
            }
            long total = 0;
            for (Debug.MemoryInfo info : infos) {
                total += info.getTotalPss() * 1024L;
            }
            return total > 0 ? total : -1L;
        } catch (RuntimeException e) {
            LOG.warn("Fail to read process memory: " + e.getMessage());
            return -1L;
        }
    }

    private static int[] toArray(List<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
