/*
 * Runs app-lock monitoring as an Android service that drives a shared ForegroundAppMonitor and
 * LockingScreenManager. onCreate publishes the static instance, connects the monitor to the
 * locking screen as its listener, copies the current AppLockSettings into both, and loads the
 * package lists on a background thread. onStartCommand handles three action strings:
 * "start_monitor" (also used after a restart with a null intent), "stop_monitor", and
 * "config_changed", which re-reads the one setting picked by a numeric id. The monitor's
 * lockStatus is shared state: 0 or 4 allow a start, 1 marks a started monitor, 2 a screen-off
 * pause, 3 a resume after screen-on, and 4 a destroyed service.
 */
package com.alsato.boost.applock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.BreakInManager;
import com.alsato.boost.applock.business.event.PackageEvent;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenManager;
import com.alsato.boost.applock.config.AppLockAlarmScheduler;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.model.AppEntry;
import com.alsato.boost.applock.monitor.ForegroundAppMonitor;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.common.util.DateHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.ServiceStarter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockMonitorService extends Service {

    /**
     * Set in onCreate and read by AppLockMonitorHelperService.getService; it holds null until the
     * first onCreate.
     */
    static AppLockMonitorService instance;
    private static final ThLogger LOG = ThLogger.forClass(AppLockMonitorService.class);
    private ForegroundAppMonitor lockEngine;
    private LockingScreenManager lockingScreenManager;
    /**
     * Registered only by a successful "start_monitor" and unregistered in onDestroy. Screen-off
     * pauses monitoring and clears relockPending, the latest active package and the delay-lock
     * controller, so none of that state carries over to the next screen-on.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)) {
                // Resume monitoring only if it was paused by screen off
                if (lockEngine.lockStatus == 2) {
                    // Status 3 marks a resume after a screen-off pause, as distinct from a first
                    // start (1). A screen-on that arrives while the status is 0 or 4 does not
                    // start monitoring.
                    lockEngine.lockStatus = 3;
                    lockEngine.activityMonitor.start();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
                lockEngine.lockStatus = 2;
                lockEngine.activityMonitor.stop();
                lockEngine.relockPending = false;
                lockEngine.latestActivePackage = null;
                lockEngine.delayLockController.reset();
            } else {
                // The filter registers only the screen on and off actions, so this branch only
                // logs.
                LOG.error("Unexpected broadcast, action: " + action);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Init lockEngine
        lockEngine = ForegroundAppMonitor.getInstance(this);

        // Init lockingScreenManager
        lockingScreenManager = LockingScreenManager.getInstance(this);
        // The listener has to be set here, before any "start_monitor"; otherwise onStartCommand
        // throws a NullPointerException.
        lockEngine.listener = lockingScreenManager;

        // Init lockingScreenManager
        lockingScreenManager.setLockMode(AppLockSettings.getLockType(this));
        // Each setter gets the setting that the matching config_changed case re-reads. For
        // example, setBackgroundPath takes getPatternPassword (case 2) and setHintText takes
        // getPinPassword (case 3).
        lockingScreenManager.setBackgroundPath(AppLockSettings.getPatternPassword(this));
        lockingScreenManager.setHintText(AppLockSettings.getPinPassword(this));
        lockingScreenManager.setFingerprintEnabled(AppLockSettings.isFingerprintEnabled(this));
        lockingScreenManager.setVibrate(AppLockSettings.isStealthModeEnabled(this));
        lockingScreenManager.setHideFromRecents(AppLockSettings.isPinPadOptionEnabled(this));
        lockingScreenManager.setPreviewEnabled(AppLockManager.getInstance(this).hasSecurityQuestion());
        lockingScreenManager.setEnabled(AppLockSettings.isTactileFeedbackEnabled(this));

        // Init lockEngine config
        lockEngine.setDelayLockEnabled(AppLockSettings.isDelayLockEnabled(this));
        // createEngineConfig builds new options on each call; config case 8 repeats this same pair
        // of calls.
        lockEngine.setDelayLockOptions(createEngineConfig());
        lockEngine.recentsLocked = AppLockSettings.isRecentTasksLockEnabled(this);
        lockEngine.incomingCallEnabled = AppLockSettings.isIncomingCallLockEnabled(this);
        lockEngine.disguiseLockEnabled = AppLockSettings.isDisguiseLockEnabled(this);
        lockEngine.installerLockEnabled = AppLockSettings.isInstallerLockEnabled(this);

        // Init BreakInManager
        boolean breakInEnabled = AppLockSettings.isBreakInAlertsEnabled(this);
        int breakInAttemptThreshold = AppLockSettings.getBreakInAttemptThreshold(this);
        // The policy is swapped as a whole new object, never changed field by field; config case
        // 12 does the same.
        BreakInManager.getInstance(this).policy =
            new BreakInManager.BreakInPolicy(breakInEnabled, breakInAttemptThreshold);

        // This returns before the lists are loaded, so monitoring can start while the whitelist
        // and disguise list are still unset.
        refreshLockedPackages();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        // Because the service returns START_STICKY, Android can restart it with a null intent, and
        // that case is treated as a start request.
        if (intent == null) {
            LOG.warn("==> onStartCommand, null intent, service is restarted");
            action = "start_monitor";
        } else {
            action = intent.getAction();

            LOG.debug("==> onStartCommand, action: " + action + ", flags: " + flags + ", startId: " +
                startId);
        }

        if ("start_monitor".equals(action)) {
            // A start runs only from status 0 or 4. A repeated "start_monitor" while the status is
            // 1, 2 or 3 therefore does nothing, and the screen receiver is not registered twice.
            if (lockEngine.lockStatus == 0 ||
                lockEngine.lockStatus == 4) {
                // The helper foreground service is started only when isAndroid7OrBelow is true. If
                // it fails to start, this is only logged and monitoring still starts.
                if (DateHelper.isAndroid7OrBelow()) {
                    Intent helperIntent = new Intent(this, AppLockMonitorHelperService.class);
                    boolean result = ServiceStarter.getInstance(this).startService(helperIntent,
                        false);
                    if (!result) {
                        LOG.error("Failed to start AppLockMonitorHelperService");
                    }
                }

                // Start the lock engine
                if (lockEngine.listener == null) {
                    throw new NullPointerException("AppLockEngineCallback is null, set it before startScanning monitor!");
                }
                lockEngine.lockStatus = 1;
                lockEngine.activityMonitor.start();

                // Register screen state receiver
                IntentFilter screenFilter = new IntentFilter();
                screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
                screenFilter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(screenReceiver, screenFilter);

                // The check is needed because EventBus throws if the same subscriber registers
                // twice, for example after stop and start within one service instance.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            }
        } else if ("stop_monitor".equals(action)) {
            // This uses the same version check as the helper start in "start_monitor".
            if (DateHelper.isAndroid7OrBelow()) {
                stopForeground(true);
            }
            stopSelf();

            EventBus.getDefault().unregister(this);
        } else if ("config_changed".equals(action)) {
            // The intent cannot be null here, because a null intent always maps to
            // "start_monitor".
            AppLockAlarmScheduler.ConfigChangedData configChangedData =
                intent.getParcelableExtra("config_changed_data");
            if (configChangedData == null) {
                LOG.error("configChangedData is null");
                // When the data is missing, the method returns the same START_STICKY as every
                // other path.
                return Service.START_STICKY;
            }

            int configId = configChangedData.configId;
            // Each id re-reads one setting and pushes it to the same target that onCreate set. For
            // example, id 8 reloads the delay-lock flag and then rebuilds the DelayLockOptions,
            // and ids 4 and 13 reload the package lists.
            switch (configId) {
                case 1:
                    int lockMode = AppLockSettings.getLockType(this);
                    lockingScreenManager.setLockMode(lockMode);
                    break;
                case 2:
                    String backgroundPath = AppLockSettings.getPatternPassword(this);
                    lockingScreenManager.setBackgroundPath(backgroundPath);
                    break;
                case 3:
                    String hintText = AppLockSettings.getPinPassword(this);
                    lockingScreenManager.setHintText(hintText);
                    break;
                case 4:
                    LOG.debug("Config changed, refreshPattern");
                    refreshLockedPackages();
                    break;
                case 5:
                    boolean incomingCallEnabled = AppLockSettings.isIncomingCallLockEnabled(this);
                    lockEngine.incomingCallEnabled = incomingCallEnabled;
                    break;
                case 6:
                    boolean recentsLockEnabled = AppLockSettings.isRecentTasksLockEnabled(this);
                    lockEngine.recentsLocked = recentsLockEnabled;
                    break;
                case 7:
                    boolean fingerprintEnabled = AppLockSettings.isFingerprintEnabled(this);
                    lockingScreenManager.setFingerprintEnabled(fingerprintEnabled);
                    break;
                case 8:
                    boolean delayLockEnabled = AppLockSettings.isDelayLockEnabled(this);
                    lockEngine.setDelayLockEnabled(delayLockEnabled);
                    lockEngine.setDelayLockOptions(createEngineConfig());
                    break;
                case 9:
                    lockingScreenManager.setVibrate(AppLockSettings.isStealthModeEnabled(this));
                    break;
                case 10:
                    lockingScreenManager.setHideFromRecents(AppLockSettings.isPinPadOptionEnabled(this));
                    break;
                case 11:
                    lockingScreenManager.setPreviewEnabled(AppLockManager.getInstance(this)
                        .hasSecurityQuestion());
                    break;
                case 12:
                    boolean breakInDetectionEnabled = AppLockSettings.isBreakInAlertsEnabled(this);
                    int attemptThreshold = AppLockSettings.getBreakInAttemptThreshold(this);
                    BreakInManager.getInstance(this).policy =
                        new BreakInManager.BreakInPolicy(breakInDetectionEnabled, attemptThreshold);
                    break;
                case 13:
                    boolean disguiseLockEnabled = AppLockSettings.isDisguiseLockEnabled(this);
                    lockEngine.disguiseLockEnabled = disguiseLockEnabled;
                    refreshLockedPackages();
                    break;
                case 14:
                    boolean installerLockEnabled = AppLockSettings.isInstallerLockEnabled(this);
                    lockEngine.installerLockEnabled = installerLockEnabled;
                    break;
                case 15:
                    boolean lockScreenEnabled = AppLockSettings.isTactileFeedbackEnabled(this);
                    lockingScreenManager.setEnabled(lockScreenEnabled);
                    break;
                default:
                    // An unknown id changes nothing and still falls through to START_STICKY.
                    LOG.error("Unknown configId: " + configId);
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when the
            // service is destroyed without a successful "start_monitor", so the exception is
            // caught.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stop the lock engine
        lockEngine.lockStatus = 4;
        // The status 4 set just above lets a later "start_monitor" pass the 0-or-4 check and start
        // again.
        lockEngine.activityMonitor.stop();
        lockEngine.relockPending = false;
        lockEngine.latestActivePackage = null;
        super.onDestroy();
    }

    /**
     * 构建AppLockEngine配置
     */
    private ForegroundAppMonitor.DelayLockOptions createEngineConfig() {
        // This reads two delay-lock settings into new options each time it is called.
        ForegroundAppMonitor.DelayLockOptions options =
            new ForegroundAppMonitor.DelayLockOptions();
        options.delayAllApps = AppLockSettings.isDelayAllApps(this);
        options.showReLockHint = AppLockSettings.isShowReLockHint(this);

        return options;
    }

    /**
     * Each call starts its own thread, so callers on the service's main thread return before the
     * lists are set. Two calls in quick succession can finish in either order.
     */
    private void refreshLockedPackages() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                Context context = AppLockMonitorService.this;
                AppLockManager appLockManager = AppLockManager.getInstance(context);
                List<AppEntry> appEntries = appLockManager.getLockRecords();
                // When there are no records (null or empty), the whitelist becomes an empty list
                // but the disguise packages are set to null.
                if (CollectionUtils.isEmpty(appEntries)) {
                    lockEngine.setWhitelist(Collections.<String>emptyList());
                    lockEngine.setDisguisePackages(null);
                    return;
                }
                List<String> disguisePackageList = new ArrayList<>();
                List<String> whiteList = new ArrayList<>();
                for (AppEntry appEntry : appEntries) {
                    String packageName = appEntry.packageName;
                    // Every record's package goes into the whitelist, and only records with
                    // isLocked also go into the disguise list. For example, records A (locked) and
                    // B (not locked) give a whitelist of [A, B] and a disguise list of [A].
                    whiteList.add(packageName);
                    if (appEntry.isLocked) {
                        LOG.debug("Disguise lock packageName: " + packageName);
                        disguisePackageList.add(packageName);
                    }
                }
                lockEngine.setWhitelist(whiteList);
                lockEngine.setDisguisePackages(disguisePackageList);
            }
        }).start();
    }

    /**
     * This is called on the poster's thread (POSTING mode) and only after "start_monitor" has
     * registered the service. It tells the monitor that the package in the event has been
     * unlocked.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUnlockAppSucceed(PackageEvent event) {
        lockEngine.markPackageUnlocked(event.packageName);
    }
}
