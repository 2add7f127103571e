/*
 * Singleton that turns foreground-task changes into lock decisions. It registers itself with
 * TopAppMonitor. On each change, onTopAppChanged drops ignorable changes, dismisses the screen
 * when the user leaves the previous package, and asks the LockingScreenListener to show a screen
 * for a locked package. latestActivePackage, relockPending and lastEventTime carry state between
 * events. markPackageUnlocked sets relockPending and starts a one-second window in which no
 * package is locked. A PhoneStateReceiver shows an incoming-call screen and pauses monitoring
 * during calls, and DelayLockController can keep unlocked packages open on later visits.
 */
package com.alsato.boost.applock.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.model.PackagePair;
import com.alsato.boost.applock.monitor2.TopAppMonitor;
import com.alsato.boost.applock.monitor2.TopTaskInfo;
import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.ThLogger;

import java.util.List;
import java.util.Set;

public class ForegroundAppMonitor implements TopAppMonitor.TaskListener {

    private static final ThLogger logger = ThLogger.forClass(ForegroundAppMonitor.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile ForegroundAppMonitor sInstance;
    public TopAppMonitor activityMonitor;
    public DelayLockController delayLockController;
    /**
     * Must be set before the first event or call-state change, because the callbacks here use it
     * without a null check.
     */
    public ForegroundAppMonitor.LockingScreenListener listener;
    private Context appContext;
    private ExemptPackages exemptPackages;
    /**
     * Elapsed-realtime of the last markPackageUnlocked call; no package is locked within 1000 ms
     * of it.
     */
    private long lastEventTime = 0;
    private boolean delayLockEnabled = false;
    public boolean recentsLocked = false;
    public boolean incomingCallEnabled = false;
    public  boolean disguiseLockEnabled = false;
    public  boolean installerLockEnabled = false;

    private boolean inCall = false;

    /**
     * Updated only at the end of onTopAppChanged, so changes that return early, such as ignored
     * packages or a screen already showing, leave it unchanged.
     */
    public volatile String latestActivePackage;
    /**
     * While set, returning to latestActivePackage does not lock it, and leaving it does not call
     * dismissLockingScreen.
     */
    public volatile boolean relockPending = false;
    public int lockStatus = 0;

    private ForegroundAppMonitor(Context context) {
        appContext = context.getApplicationContext();
        activityMonitor = TopAppMonitor.getInstance(context);
        activityMonitor.listeners.add(this);
        exemptPackages = ExemptPackages.getInstance();
        delayLockController = new DelayLockController();
        delayLockController.listener = new DelayLockController.ReLockHintListener() {
            @Override
            public void onReLockHint() {
                logger.debug("showReLockingHints");
                listener.showReLockingHints();
            }
        };
        // 电话监听器
        PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
        // inCall changes only while incomingCallEnabled is set. Turning that option off mid-call
        // lets onTopAppChanged run again, because its early return needs both flags.
        phoneStateReceiver.listener = new PhoneStateReceiver.CallStateListener() {
            @Override
            public void onIncomingCall() {
                if(incomingCallEnabled) {
                    inCall = true;
                    listener.showLockingScreen("com.welvelix.incomingcall.fake", false);//显示来电页面
                }
            }

            @Override
            public void onCallEnded() {
                if(incomingCallEnabled) {
                    inCall = false;
                    // LockingScreenManager only logs these names and dismisses whatever screen is
                    // current, including the incoming-call screen.
                    listener.dismissLockingScreen("com.recents.task.fake", "");
                 }
            }
        };
        IntentFilter phoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        appContext.registerReceiver(phoneStateReceiver, phoneFilter);
    }

    public static ForegroundAppMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ForegroundAppMonitor.class) {
                if (sInstance == null) {
                    sInstance = new ForegroundAppMonitor(context);
                }
            }
        }
        return sInstance;
    }

    public void setDelayLockOptions(DelayLockOptions options) {
        delayLockController.options = options;
    }

    /**
     * Either toggle clears every delay entry, so packages exempted earlier are locked again on
     * their next visit.
     */
    public void setDelayLockEnabled(boolean delayLockEnabled) {
        this.delayLockEnabled = delayLockEnabled;
        delayLockController.reset();
    }

    @Override
    public void onTopAppChanged(TopTaskInfo taskInfo) {
        // 在通话状态中不需要关注当前运行的前台Activity
        if (inCall && incomingCallEnabled) {
            logger.debug("in incoming call state");
            return; // 判断来电
        }

        if ( taskInfo == null || TextUtils.isEmpty(taskInfo.topPackageName)) {
            return;
        }

        String topPackageName = taskInfo.topPackageName;
        String basePackageName = taskInfo.basePackageName;

        // The recents screen is matched by package and activity together; basePackageName keeps
        // its original value.
        if (isLollipopOrAbove() && AppLockSettings.isRecentTasksLockEnabled(appContext)) { //Lollipop_5_0
            PackagePair topActivity = new PackagePair(taskInfo.topPackageName, taskInfo.topClassName);
            if (exemptPackages.recentsActivities.contains(topActivity)) {
                topPackageName = "com.recents.task.fake";
            }
        }

        logger.debug("topPackageName: " + topPackageName);
        logger.debug("latestActivePackage: " + latestActivePackage);

        boolean isInValidPackage = false;
        // && binds tighter than ||, so this reads: base is Settings, top is another package and
        // Settings is locked; or base is this app; or top is a system package. Example: a screen
        // from another package opened over a locked Settings is ignored.
        if ((basePackageName != null && basePackageName.equals("com.android.settings"))
                && (!topPackageName.equals("com.android.settings"))
                && (exemptPackages.isWhitelisted("com.android.settings"))
                || (basePackageName != null && basePackageName.equalsIgnoreCase(appContext.getPackageName()))
                || (exemptPackages.systemPackages.contains(topPackageName))) {
            isInValidPackage = true;
        } else if (appContext.getPackageName().equals(topPackageName) // 当前的进锁屏app
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Other activities of this app go on to the checks below.
            String activityName = taskInfo.topClassName;
            isInValidPackage = exemptPackages.lockScreenActivities.contains(activityName);
        }
        // Ignored changes return before latestActivePackage is updated, so they do not count as
        // leaving the previous app.
        if (isInValidPackage) {
            return;
        }

        // 如果当前【前台app】以及【上一次topPackageName】不相等，并且【上一次topPackageName】不为空
        if (!topPackageName.equals(latestActivePackage) && !relockPending && latestActivePackage != null) {
            // Example: locked app A shows a screen, so relockPending is false; the user then opens
            // the launcher, a different top package, and A's screen is dismissed.
            listener.dismissLockingScreen(latestActivePackage, topPackageName);
        }

        if (listener.isLockingScreenShowing()) {
            return; // 如果当前上锁界面正在展示中，返回
        }

        if (topPackageName.equals(latestActivePackage) && relockPending) {
            return; // 判断当前前台是否是认证通过过的app包名
        }

        long now = SystemClock.elapsedRealtime();
        // A locked package is whitelisted, or the recents marker with recentsLocked, or an
        // installer with installerLockEnabled, and more than 1000 ms must have passed since
        // lastEventTime. Example: an unlock at 5000 ms, then a switch to another locked app at
        // 5600 ms: 600 is not over 1000, so it is not locked and relockPending is set.
        if ((exemptPackages.isWhitelisted(topPackageName)
                || (recentsLocked && "com.recents.task.fake".equals(topPackageName))
                || (installerLockEnabled && exemptPackages.installerPackages.contains(topPackageName)))
                && (now - lastEventTime > 1000 || now < lastEventTime)) {
            boolean fakeProtected = false;
            if (disguiseLockEnabled) {
                fakeProtected = !CollectionUtils.isEmpty(exemptPackages.disguisePackages)
                        && exemptPackages.disguisePackages.contains(topPackageName);
            }
            if (delayLockEnabled) { //默认为false
                // 延迟锁定：记录访问次数，判断是否需要显示锁屏
                boolean shouldShowLockingScreen = true;
                if (!delayLockController.exemptPackages.protectedPackages.contains(topPackageName)) {
                    DelayLockController.DelayLockEntry entry = delayLockController.entries.get(topPackageName);
                    if (entry != null) {
                        entry.accessCount++;
                    }
                    // With delayAllApps, the screen shows only while no entry exists at all;
                    // otherwise it shows when this package has no entry. Example: after
                    // markPackageUnlocked("a") without delayAllApps, revisiting "a" raises its
                    // count to 1 and skips the screen, while "b" with no entry is locked.
                    shouldShowLockingScreen = delayLockController.options.delayAllApps
                            ? CollectionUtils.isEmpty(delayLockController.entries)
                            : CollectionUtils.isEmpty(delayLockController.entries)
                                    || !delayLockController.entries.containsKey(topPackageName);
                    // accessCount is 1 only on the first revisit after the entry was made, so the
                    // hint fires once per entry. A new entry from markPackageUnlocked or
                    // setWhitelist starts again at 0.
                    if (entry != null && entry.accessCount == 1 && delayLockController.options.showReLockHint
                            && delayLockController.listener != null) {
                        delayLockController.listener.onReLockHint();
                    }
                }
                // A suppressed screen leaves relockPending as it was, but latestActivePackage
                // still moves to this package.
                if (!shouldShowLockingScreen) {
                    logger.debug("DelayLockController do not show locking screen, topPackageName: " + topPackageName);
                } else {
                    listener.showLockingScreen(topPackageName, fakeProtected);
                    relockPending = false;
                }
            } else {
                listener.showLockingScreen(topPackageName, fakeProtected);
                relockPending = false;
            }
        } else {
            // Reached for packages that are not locked, or inside the one-second window.
            relockPending = true;
        }
        latestActivePackage = topPackageName;
    }

    public static boolean isLollipopOrAbove() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * The list must not be null. delayLockController.exemptPackages is the same singleton, so the
     * loop walks the list just set. With delayAllApps and at least one existing entry, each listed
     * package gets a fresh entry, so the current exemption extends to newly locked apps.
     */
    public void setWhitelist(List<String> whitelist) {
        exemptPackages.whitelist.clear();
        exemptPackages.whitelist.addAll(whitelist);
        if (delayLockController.options.delayAllApps && !CollectionUtils.isEmpty(delayLockController.entries)) {
            Set<String> whitelistedPackages = delayLockController.exemptPackages.whitelist;
            if (!CollectionUtils.isEmpty(whitelistedPackages)) {
                for (String packageName : whitelistedPackages) {
                    DelayLockController.DelayLockEntry entry = delayLockController.new DelayLockEntry(packageName);
                    delayLockController.entries.put(packageName, entry);
                }
            }
        }
    }

    /**
     * A null list just empties the disguise set.
     */
    public void setDisguisePackages(List<String> fakeProtectedPackages) {
        exemptPackages.disguisePackages.clear();
        if (fakeProtectedPackages != null) {
            exemptPackages.disguisePackages.addAll(fakeProtectedPackages);
        }
    }

    /**
     * Both default to false.
     */
    public static final class DelayLockOptions {
        public boolean showReLockHint = false;
        public boolean delayAllApps = false;
    }

    public interface LockingScreenListener {
        /**
         * 显示锁定页面
         */
        boolean showLockingScreen(String packageName, boolean disguiseMode);

        boolean isLockingScreenShowing();

        void dismissLockingScreen(String lockedPackageName, String newPackageName);

        void showReLockingHints();
    }

    /**
     * relockPending is set only when the name matches latestActivePackage. lastEventTime is
     * refreshed on every call, even for a null name or with delay lock off.
     */
    public synchronized void markPackageUnlocked(String packageName) {
        if (packageName != null && packageName.equals(latestActivePackage)) {
            relockPending = true; //更新relockPending为true
        }

        if (delayLockEnabled) {
            if (!TextUtils.isEmpty(packageName)) {
                // With delayAllApps, one unlock creates an entry for every whitelisted package, so
                // all of them stay open until reset; otherwise only this package gets an entry.
                if (delayLockController.options.delayAllApps) {
                    if (!CollectionUtils.isEmpty(delayLockController.exemptPackages.whitelist)) {
                        for (String whitelistedPackage : delayLockController.exemptPackages.whitelist) {
                            DelayLockController.DelayLockEntry entry = delayLockController.new DelayLockEntry(whitelistedPackage);
                            delayLockController.entries.put(whitelistedPackage, entry);
                        }
                    }
                } else {
                    DelayLockController.DelayLockEntry entry = delayLockController.new DelayLockEntry(packageName);
                    delayLockController.entries.put(packageName, entry);
                }
            }
        }
        lastEventTime = SystemClock.elapsedRealtime();
    }

}
