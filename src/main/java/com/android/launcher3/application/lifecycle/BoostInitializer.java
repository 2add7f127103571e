/*
 * Connects the boost, toolbar and update modules to the app when it is created. It installs
 * callback objects on the BoostManager and UpdateController singletons and registers
 * package-change listeners. It then starts background threads for phone boost, CPU cooling and
 * network traffic, and starts services depending on toolbar and notification-permission state. The
 * update callback object reads the context field, which onAppCreated sets as its first step, so it
 * must not be used before that call. Going to the background records a timestamp, and each
 * remote-config refresh reschedules reminders and offers an update.
 */
package com.android.launcher3.application.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import androidx.core.content.ContextCompat;

import com.android.launcher3.Launcher;
import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.misc.RegionUtils;
import com.android.launcher3.setting.ui.activity.RateActivity;
import com.alsato.boost.BoostManager;
import com.alsato.boost.ReminderRunnable;
import com.alsato.boost.applock.AppLockHelper;
import com.alsato.boost.applock.business.RecommendToLockHandler;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.chargemonitor.core.BatteryUtils;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.common.ColorThemeManager;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.PresentReminderManager;
import com.alsato.boost.common.callback.PackageChangeNotifier;
import com.alsato.boost.common.glide.AppIconModelLoader;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.cpucooler.business.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.core.CpuCoolerRunnable;
import com.alsato.boost.junkclean.cache.JunkCacheListener;
import com.alsato.boost.main.service.MainService;
import com.alsato.boost.main.service.NotificationMonitorService;
import com.alsato.boost.networkanalysis.NetworkStatusHelper;
import com.alsato.boost.networkanalysis.speed.NetworkTrafficRunnable;
import com.alsato.boost.networkanalysis.speed.NetworkUsageTracker;
import com.alsato.boost.notificationclean.filter.NotificationCleanCallback;
import com.alsato.boost.notificationclean.service.SyncNCConfigJobIntentService;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.core.PhoneBoostEngine;
import com.alsato.boost.phoneboost.core.PhoneBoostRunnable;
import com.alsato.boost.toolbar.ToolbarHolder;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.ActivityLifecycleTracker;
import com.welvelix.common.ThLogger;
import com.welvelix.common.appupdate.UpdateController;
import com.welvelix.common.util.ServiceStarter;

import dcmobile.welvelix.launcher.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class BoostInitializer extends AppLifecycleAdapter {
    private static final ThLogger logger = ThLogger.forClass(BoostInitializer.class);
    /**
     * Application context, null until onAppCreated sets it; read only by updateCallbacks.
     */
    private Context context;
    /**
     * Installed as BoostManager's config in onAppCreated. Result and entry screens point at
     * Launcher and the exit screen at RateActivity, and both the launch key and config source are
     * the default locale's country code.
     */
    private BoostManager.BoostConfig boostCallbacks = new BoostManager.BoostConfig() {
        @Override
        public final Class<? extends Activity> getResultActivityClass() {
            return Launcher.class;
        }

        @Override
        public final Class<? extends Activity> getEnterActivityClass() {
            return Launcher.class;
        }

        @Override
        public final Class<? extends Activity> getExitActivityClass() {
            return RateActivity.class;
        }

        @Override
        public final Class<?> getServiceClass() {
            return NotificationMonitorService.class;
        }

        @Override
        public final List<Integer> getSupportedTypes() {
            // A new list is built on each call, in the order 2, 3, 1.
            ArrayList arrayList = new ArrayList();
            arrayList.add(Integer.valueOf(2));
            arrayList.add(Integer.valueOf(3));
            arrayList.add(Integer.valueOf(1));
            return arrayList;
        }

        @Override
        public final String getLaunchKey() {
            // Country of the default locale, such as "DE" for German in Germany; getConfigSource
            // returns the same value.
            return Locale.getDefault().getCountry();
        }

        @Override
        public final long getFirstInstallTime(Context context) {
            return AppConfig.getFirstInstallTime(context);
        }


        @Override
        public final String getDisplayName(Context context) {
            return context.getString(R.string.bd);
        }

        @Override
        public final String getConfigSource() {
            return Locale.getDefault().getCountry();
        }
    };
    /**
     * Installed on UpdateController in onAppCreated; isEnabled is true only when RegionUtils
     * reports "CN", compared ignoring case, so "cn" also matches.
     */
    private UpdateController.UpdateStatus updateCallbacks = new UpdateController.UpdateStatus() {
        @Override
        public final int getColor() {
            return ContextCompat.getColor(BoostInitializer.this.context, R.color.f3);
        }

        @Override
        public final String getTitle() {
            return BoostInitializer.this.context.getString(R.string.bd);
        }

        @Override
        public final boolean isEnabled() {
            return RegionUtils.getRegion(BoostInitializer.this.context).equalsIgnoreCase("CN");
        }
    };

    @Override
    public final void onAppCreated(Application application) {
        // Set first because updateCallbacks reads this field.
        this.context = application.getApplicationContext();

        // A negative value means no number is stored yet, so one in 0..99 is drawn and saved;
        // GtmAdsInitializer later passes it to its ConfigValueParser.
        if (AppConfig.getUserRandomNumber(application) < 0) {
            AppConfig.setUserRandomNumber(application, new Random().nextInt(100));
        }

        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // Plain field writes on the singletons: any later assignment to config, updateStatus or
        // serviceClass elsewhere replaces these.
        UpdateController instance = UpdateController.getInstance();
        instance.updateStatus = this.updateCallbacks;
        BoostManager boostManager = BoostManager.getInstance();
        boostManager.config = this.boostCallbacks;
        ServiceStarter.getInstance(application).serviceClass = ToolbarService.class;

        // Listeners are appended on each call, so calling onAppCreated twice registers each of the
        // three twice.
        PackageChangeNotifier packageChangeNotifier = PackageChangeNotifier.getInstance();
        packageChangeNotifier.listeners.add(new RecommendToLockHandler());
        packageChangeNotifier.listeners.add(new JunkCacheListener());
        packageChangeNotifier.listeners.add(new NotificationCleanCallback());

        PermissionGuideUtils.init(application);
        // App icons load through Glide; the notification-clean config is synced once.
        AppIconModelLoader.register(application);
        SyncNCConfigJobIntentService.enqueueWork(application);

        EventBus eventBus = EventBus.getDefault();
        ColorThemeManager colorThemeManager = ColorThemeManager.getInstance();
        // EventBus throws if the same subscriber is registered twice, hence the check. Registered
        // before the memory reading below starts, so that reading can't be posted to no one.
        if (!eventBus.isRegistered(colorThemeManager)) {
            eventBus.register(colorThemeManager);
        }

        // Each worker gets its own thread. None is joined, so they keep running after onAppCreated
        // returns.
        PhoneBoostEngine phoneBoostEngine = PhoneBoostManager.getInstance(application).boostManager;
        Thread thread = new Thread(new PhoneBoostRunnable(phoneBoostEngine));
        thread.start();

        CpuCoolerPrefs cpuCoolerPrefs = CpuCoolerManager.getInstance(application).prefs;
        Thread thread2 = new Thread(new CpuCoolerRunnable(cpuCoolerPrefs));
        thread2.start();

        NetworkUsageTracker networkUsageTracker = NetworkStatusHelper.getInstance(application).analyzer;
        // Baseline totals are stored before the tracker thread starts, so they are in place when
        // it first runs.
        networkUsageTracker.lastTotalRxBytes = TrafficStats.getTotalRxBytes();
        networkUsageTracker.lastTotalTxBytes = TrafficStats.getTotalTxBytes();
        Thread thread3 = new Thread(new NetworkTrafficRunnable(networkUsageTracker));
        thread3.start();

        PresentReminderManager presentReminderManager = PresentReminderManager.getInstance(application);
        PresentReminderManager.logger.debug("==> initWhiteList");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        // Listens for USER_PRESENT, sent when the user unlocks the device; the receiver is
        // registered on the manager's app context and not unregistered here.
        presentReminderManager.appContext.registerReceiver(presentReminderManager.new UserPresentReceiver(), intentFilter);

        ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(application);
        // Charge monitoring starts here only if the device is already charging at launch.
        if (BatteryUtils.isCharging(chargeMonitorManager.appContext)) {
            chargeMonitorManager.startChargeMonitoring();
        }

        ToolbarHolder toolbarHolder = ToolbarHolder.getInstance(application);
        if (ToolbarPrefs.isNotificationToolbarEnabled(toolbarHolder.appContext)) {
            Intent toolbarIntent = new Intent(toolbarHolder.appContext, ToolbarService.class);
            // The second argument differs from the MainService start below, which passes false.
            ServiceStarter.getInstance(toolbarHolder.appContext).startService(toolbarIntent, true);
        }

        AppLockHelper appLockHelper = AppLockHelper.getInstance(application);
        if (AppLockSettings.isAppLockEnabled(appLockHelper.appLockSettings)) {
            appLockHelper.recommendHandler.showRecommendIfNeeded();
        }

        // MainService starts only when the toolbar is off and notification access is not granted.
        // If either one holds, it is skipped; with the toolbar on, ToolbarService was started
        // above instead.
        if (!ToolbarPrefs.isNotificationToolbarEnabled(ToolbarHolder.getInstance(application).appContext)
                && !PermissionGuideUtils.isNotificationGranted(application)) {
            ServiceStarter.getInstance(application).startService(new Intent(application, MainService.class), false);
        }

        // Runs only when notification access is granted, the exact opposite of the permission part
        // of the MainService condition above.
        if (PermissionGuideUtils.isNotificationGranted(application)) {
            Thread thread4 = new Thread(new ReminderRunnable(boostManager, application));
            thread4.start();
        }

        BoostManager.registerPackageReceiver(application);
    }

    @Override
    public final void onAppBackgrounded(Application application) {
        // Stores the wall-clock time in milliseconds each time the app goes to the background.
        AppConfig.setLastReportPvTime(application, System.currentTimeMillis());
    }

    /**
     * Reminders are rescheduled, and the remote config's newer version offered, on every GTM
     * refresh, not only the first.
     */
    @Override
    public final void onGtmRefreshed(Application application) {
        // The returned instance is unused.
        BoostManager.getInstance();
        BoostManager.scheduleReminders(application);
        UpdateController.getInstance().offerUpdate(application);
    }

    @Override
    public final void onGtmReady(Application application) {
    }
}
