/*
 * Polls the foreground app every 200 ms on a single background thread and notifies listeners when
 * its package changes. Each poll picks a source: running tasks before Lollipop, usage events when
 * supported and the app holds usage access, and the foreground process list otherwise. The choice
 * is remade on every tick, so granting or revoking usage access takes effect within about a
 * second, the refresh period of AppUsageController's cache. Only a change of top package notifies;
 * lastPackageName is shared between polls and reset by stop.
 */
package com.alsato.boost.applock.monitor2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.ThLogger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TopAppMonitor {

    @SuppressLint("StaticFieldLeak")
    private static volatile TopAppMonitor instance;
    private static final ThLogger logger = ThLogger.forClass(TopAppMonitor.class);
    private static final ThLogger kernelLogger = ThLogger.create("AppMonitorKernel", "AppMonitorKernel");

    private Context appContext;
    private ActivityManager activityManager;

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> scheduledFuture;

    private AppUsageController appUsageController;

    /**
     * Last package reported to listeners; compared on every poll so the same app is announced once
     * per stay in front.
     */
    private String lastPackageName = "";

    /**
     * A copy-on-write set ignores duplicate listeners and lets listeners be added or removed while
     * a poll iterates.
     */
    public Set<TaskListener> listeners = new CopyOnWriteArraySet<>();

    public static TopAppMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (TopAppMonitor.class) {
                if (instance == null) {
                    instance = new TopAppMonitor(context);
                }
            }
        }
        return instance;
    }

    private TopAppMonitor(Context context) {
        appContext = context.getApplicationContext();
        appUsageController = AppUsageController.getInstance(appContext);
        activityManager = (ActivityManager) appContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public final void start() {
        long monitorTaskFrequency = 200;

        logger.info("Start Scheduler Engine, frequency: " + monitorTaskFrequency);

        // Calling start again replaces the running schedule instead of adding a second one; the
        // executor is made once and reused after stop.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }

        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        // A fixed rate with zero delay polls at once; a run that overruns the period delays the
        // next one, since runs never overlap on one thread.
        scheduledFuture = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                checkTopPackage();
            }
        }, 0, monitorTaskFrequency, TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized with stop, so lastPackageName is not reset in the middle of a comparison.
     */
    private synchronized void checkTopPackage() {

        TaskProvider taskInfoProvider;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 适用于5.0之前
            kernelLogger.info("Start RunningTask Mode");
            taskInfoProvider = runningTaskProvider;
        } else if (AppUsageController.isSupported()) {

            if (AppUsageController.hasUsageAccess(appContext)) {
                kernelLogger.info("Start AppUsage Mode");
                taskInfoProvider = usageStatsProvider;
            } else {
                kernelLogger.error("No usage access permission, startScanning RunningAppProcess Mode");
                taskInfoProvider = runningAppProcessProvider;
            }
        } else {
            kernelLogger.info("Start RunningAppProcess Mode");
            taskInfoProvider = runningAppProcessProvider;
        }

        // A null result or empty package leaves lastPackageName untouched, so the next real
        // package is still compared against the previously reported one.
        TopTaskInfo taskInfo = taskInfoProvider.getTaskInfo();
        if (taskInfo != null) {
            kernelLogger.warn("topPackageName : " + taskInfo.topPackageName);
            kernelLogger.warn("basePackageName: " + taskInfo.basePackageName);
        } else {
            kernelLogger.warn("null taskInfo");
        }

        if (taskInfo == null) {
            kernelLogger.debug("taskInfo is null");
            return;
        }

        String packageName = taskInfo.topPackageName;
        if (TextUtils.isEmpty(packageName)) {
            kernelLogger.debug("packageName from TaskInfo is empty");
            return;
        }

        kernelLogger.debug("packageName: " + packageName);

        // stop() cancels with interruption; a poll cancelled that way must not record a package.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        // Example: polls returning A, A, B notify once for A and once for B, since lastPackageName
        // starts empty.
        if (!packageName.equals(lastPackageName)) {
            lastPackageName = packageName;

            if (!CollectionUtils.isEmpty(listeners)) {
                for (TaskListener l : listeners) {
                    l.onTopAppChanged(taskInfo);
                }
            }
        }
    }

    public final synchronized void stop() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
        // Null never equals a package, so the first package seen after a restart is always
        // reported, even if it did not change.
        lastPackageName = null;
    }

    interface TaskProvider {
        TopTaskInfo getTaskInfo();
    }

    // 仅适用于5.0以上
    private TaskProvider runningAppProcessProvider = new TaskProvider() {
        @Override
        public final TopTaskInfo getTaskInfo() {
            // Takes the first process in list order with foreground importance; later foreground
            // processes are ignored.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
            if (runningAppProcessInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfos) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String[] packageList = processInfo.pkgList;
                        // Skip the applications provider when it is listed first
                        int index = 0;
                        if (packageList[0].equalsIgnoreCase("com.android.providers.applications")) {
                            index = 1;
                        }
                        if (packageList.length > index) {
                            // Example: a list [com.android.providers.applications, com.x] gives
                            // top com.x and base com.x, the last name in the list.
                            return new TopTaskInfo(packageList[index], packageList[packageList.length - 1]);
                        }
                    }
                }
            } else {
                kernelLogger.warn("runningAppProcessInfos is null!");
            }

            return null;
        }
    };


    private final TaskProvider runningTaskProvider = new TaskProvider() {
        @Override
        public final TopTaskInfo getTaskInfo() {
            // Only the first task is asked for; its top and base activities give the two package
            // names.
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
            if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
                ActivityManager.RunningTaskInfo taskInfo = runningTaskInfoList.get(0);
                ComponentName topActivity = taskInfo.topActivity;
                return new TopTaskInfo(topActivity.getPackageName(), taskInfo.baseActivity.getPackageName());
            }
            return null;
        }
    };

    /**
     * Only chosen when isSupported holds, which is the same condition under which
     * usageStatsManager is created.
     */
    private final TaskProvider usageStatsProvider = new TaskProvider() {

        @Override
        public final TopTaskInfo getTaskInfo() {
            UsageEvents.Event event = null;
            long now = System.currentTimeMillis();
            // Looks from 2 s back to 2.5 s ahead of now and keeps the foreground move with the
            // latest timestamp; on equal timestamps the first one read wins.
            UsageEvents events = appUsageController.usageStatsManager.queryEvents(now - 2000, now + 2500);
            if (events != null) {
                UsageEvents.Event tempEvent = new UsageEvents.Event();
                while (events.hasNextEvent()) {
                    boolean success = events.getNextEvent(tempEvent);
                    if (success && tempEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && (event == null || event.getTimeStamp() < tempEvent.getTimeStamp())) {
                        event = tempEvent;
                        // The kept event must not be overwritten by the next read
                        tempEvent = new UsageEvents.Event();
                    }
                }
            }
            TopTaskInfo topTaskInfo = null;
            if (event != null) {
                AppUsageController.logger.debug("className: " + event.getClassName());
                // Usage events carry no base package, so basePackageName is null here while the
                // class name is filled.
                topTaskInfo = new TopTaskInfo(event.getPackageName(), null, event.getClassName());
            }

            if (topTaskInfo != null) {
                kernelLogger.debug("getTopPackageName: " + topTaskInfo.topPackageName);
            }

            return topTaskInfo;
        }
    };

    /**
     * Called on the polling thread, once per change of top package.
     */
    public interface TaskListener {
        void onTopAppChanged(TopTaskInfo taskInfo);
    }
}
