package com.android.launcher3;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinJobIntentService;
import com.android.launcher3.application.lifecycle.AppLifecycleListener;
import com.android.launcher3.application.lifecycle.BoostInitializer;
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
import com.welvelix.common.dailyreport.DRController;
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

    /** The parts that start with the app and hear when the remote config is ready or refreshed. */
    private final List<AppLifecycleListener> lifecycleListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        ThLogger.registerDefaultLogger();
        // The debug switch of About and the developer screen lasts across starts.
        if (AppConfig.isDebugEnabled(this)) {
            ThLogger.enableAllLogs();
        }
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
        ProcessLifecycleOwner.get().getLifecycle().addObserver(UpdateByGPController.Companion.getInstance());
        DRController.getInstance();
        lifecycleListeners.add(new BoostInitializer());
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
            }
        });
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
}
