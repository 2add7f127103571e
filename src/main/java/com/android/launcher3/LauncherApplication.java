package com.android.launcher3;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alsato.boost.BoostManager;
import com.alsato.boost.chargemonitor.core.BatteryUtils;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.common.callback.PackageChangeNotifier;
import com.alsato.boost.common.glide.AppIconModelLoader;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.cpucooler.core.CpuCoolerRunnable;
import com.alsato.boost.junkclean.cache.JunkCacheListener;
import com.alsato.boost.main.service.MainService;
import com.alsato.boost.networkanalysis.NetworkStatusHelper;
import com.alsato.boost.networkanalysis.speed.NetworkTrafficRunnable;
import com.alsato.boost.networkanalysis.speed.NetworkUsageTracker;
import com.alsato.boost.notificationclean.filter.NotificationCleanCallback;
import com.alsato.boost.notificationclean.service.SyncNCConfigJobIntentService;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.PresentReminderManager;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.core.PhoneBoostRunnable;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinJobIntentService;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.android.launcher3.application.lifecycle.AppLifecycleListener;
import com.android.launcher3.application.lifecycle.GtmAdsInitializer;
import com.android.launcher3.application.lifecycle.PreferenceResetter;
import com.android.launcher3.application.lifecycle.SyncInitializer;
import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.helper.SingletonHelper;
import com.welvelix.common.BaseApplication;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.GtmConfigSource;
import com.welvelix.common.GtmManager;
import com.welvelix.common.PrefsHelper;
import com.welvelix.common.RemoteConfigManager;
import com.welvelix.common.RemoteConfigSource;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.tracker.FirebaseTracker;
import com.welvelix.common.analytics.tracker.GoogleAnalyticsTracker;
import com.welvelix.common.appcomm.AppCommManager;
import com.welvelix.common.appupdate.UpdateByGPController;
import com.welvelix.common.appupdate.UpdateController;
import com.welvelix.common.dailyreport.DRController;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.common.util.ServiceStarter;
import com.welvelix.license.billing.BillingInstance;

import dcmobile.welvelix.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's Application: sets up what the shared code expects before any screen starts.
 */
public class LauncherApplication extends BaseApplication {

    private static final String GTM_CONTAINER_ID = "GTM-LAUNCHER";
    private static final String GA_TRACKING_ID = "UA-LAUNCHER-1";
    /** Settings of the app's servers; the order server is on this machine unless set otherwise. */
    public static final PrefsHelper SERVER_SETTINGS = new PrefsHelper("server_settings");
    private static final String ORDER_SERVER_URL = "http://127.0.0.1/license/order";

    /**
     * The Pro upgrade's billing config, as the licence code reads it: product name, the app's
     * Play licence key, the in-app SKU and the discount it is shown at, and the order server.
     */
    private final BillingInstance.BillingManagerHolder billingConfig = new BillingInstance.BillingManagerHolder() {
        @Override public String getName() { return getString(R.string.app_name); }
        @Override public String getKey() { return getString(R.string.iab_license_key); }
        @Override public String getId() { return "pro_lifetime"; }
        @Override public String getSecret() { return null; }
        @Override public float getTimeout() { return 0.5f; }
        @Override public String getChannel() { return "inapp"; }
        @Override public String getPackageName() {
            return SERVER_SETTINGS.getString(LauncherApplication.this, "order_server_url", ORDER_SERVER_URL);
        }
    };

    /** The app update's look and store choice: the notification colour and title; no Play Store in China. */
    private final UpdateController.UpdateStatus updateStatus = new UpdateController.UpdateStatus() {
        @Override public int getProgress() { return ContextCompat.getColor(LauncherApplication.this, R.color.th_primary); }
        @Override public String getTitle() { return getString(R.string.app_name); }
        @Override public boolean isEnabled() { return "CN".equalsIgnoreCase(LocaleUtils.getLocale().getCountry()); }
    };

    /** The parts that start with the app and hear when the remote config is ready or refreshed. */
    private final List<AppLifecycleListener> lifecycleListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        ThLogger.registerDefaultLogger();
        super.onCreate();
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        analytics.application = this;
        analytics.addTracker(new FirebaseTracker(this));
        analytics.addTracker(new GoogleAnalyticsTracker(this, GA_TRACKING_ID));
        if (AppConfig.getFirstInstallTime(this) < 0) {
            AppConfig.setFirstInstallTime(this, System.currentTimeMillis());
        }
        AppCommManager.getInstance().setInited();
        BillingInstance.instance = billingConfig;
        UpdateController.getInstance().updateStatus = updateStatus;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(UpdateByGPController.Companion.getInstance());
        DRController.getInstance();
        lifecycleListeners.add(new GtmAdsInitializer());
        lifecycleListeners.add(new PreferenceResetter());
        lifecycleListeners.add(new SyncInitializer());
        for (AppLifecycleListener listener : lifecycleListeners) {
            listener.onAppCreated(this);
        }
        // Photos kept in the similar-photo recycle bin for more than 7 days are deleted.
        CleanPhotoRecycleBinJobIntentService.enqueueWork(this);
        GtmManager.init(this, GTM_CONTAINER_ID, new GtmManager.GtmListener() {
            @Override
            public void onReady() {
                RemoteConfigSource source = new GtmConfigSource();
                RemoteConfigManager.getInstance().init(source,
                        new ConfigValueParser(AppConfig.getUserRandomNumber(LauncherApplication.this), source.getPrefix()));
                SingletonHelper.getInstance().init(source,
                        new ConfigValueParser(AppConfig.getUserRandomNumber(LauncherApplication.this), source.getPrefix()));
                DRController.getInstance().reportIfNeeded(LauncherApplication.this);
                for (AppLifecycleListener listener : lifecycleListeners) {
                    listener.onGtmReady(LauncherApplication.this);
                }
            }

            @Override
            public void onRefreshed() {
                for (AppLifecycleListener listener : lifecycleListeners) {
                    listener.onGtmRefreshed(LauncherApplication.this);
                }

                BoostManager.scheduleReminders(LauncherApplication.this);
            }
        });
        startBoost();
        // The app goes to the background when its last started activity stops.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int startedActivities;

            @Override public void onActivityStarted(@NonNull Activity activity) { startedActivities++; }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
                    for (AppLifecycleListener listener : lifecycleListeners) {
                        listener.onAppBackgrounded(LauncherApplication.this);
                    }
                }
            }

            @Override public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityResumed(@NonNull Activity activity) { }
            @Override public void onActivityPaused(@NonNull Activity activity) { }
            @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
            @Override public void onActivityDestroyed(@NonNull Activity activity) { }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (AppLifecycleListener listener : lifecycleListeners) {
            listener.onTrimMemory(this, level);
        }
    }

    /**
     * The boost part of BoostInitializer that is in the build: app icons load through Glide,
     * package changes fan out (the junk caches and the notification-clean config hear them, and
     * that config is synced once), unlocking the device is heard, the permission guides learn the app's name and pictures, memory, network traffic and CPU are read once, a charge under way is monitored, and the
     * keep-alive service runs when neither the toolbar nor notification access keeps the process
     * alive.
     */
    private void startBoost() {
        AppIconModelLoader.register(this);
        PackageChangeNotifier.getInstance().listeners.add(new JunkCacheListener());
        PackageChangeNotifier.getInstance().listeners.add(new NotificationCleanCallback());
        PermissionGuideUtils.init(this);
        SyncNCConfigJobIntentService.enqueueWork(this);
        BoostManager.registerPackageReceiver(this);
        new Thread(new PhoneBoostRunnable(PhoneBoostManager.getInstance(this).boostManager)).start();
        new Thread(new CpuCoolerRunnable(CpuCoolerManager.getInstance(this).prefs)).start();
        NetworkUsageTracker networkUsageTracker = NetworkStatusHelper.getInstance(this).analyzer;
        networkUsageTracker.lastTotalRxBytes = TrafficStats.getTotalRxBytes();
        networkUsageTracker.lastTotalTxBytes = TrafficStats.getTotalTxBytes();
        new Thread(new NetworkTrafficRunnable(networkUsageTracker)).start();
        PresentReminderManager presentReminderManager = PresentReminderManager.getInstance(this);
        presentReminderManager.appContext.registerReceiver(presentReminderManager.new UserPresentReceiver(),
                new IntentFilter(Intent.ACTION_USER_PRESENT));
        ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(this);
        if (BatteryUtils.isCharging(chargeMonitorManager.appContext)) {
            chargeMonitorManager.startChargeMonitoring();
        }
        if (!ToolbarPrefs.isNotificationToolbarEnabled(this)
                && !PermissionGuideUtils.isNotificationGranted(this)) {
            ServiceStarter.getInstance(this).startService(new Intent(this, MainService.class), false);
        }
    }
}
