package com.android.launcher3;

import com.alsato.boost.common.callback.PackageChangeNotifier;
import com.alsato.boost.common.glide.AppIconModelLoader;
import com.alsato.boost.notificationclean.filter.NotificationCleanCallback;
import com.alsato.boost.notificationclean.service.SyncNCConfigJobIntentService;
import com.android.launcher3.helper.AppConfig;
import com.welvelix.common.BaseApplication;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.GtmConfigSource;
import com.welvelix.common.GtmManager;
import com.welvelix.common.RemoteConfigManager;
import com.welvelix.common.RemoteConfigSource;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.tracker.FirebaseTracker;
import com.welvelix.common.analytics.tracker.GoogleAnalyticsTracker;
import com.welvelix.common.appcomm.AppCommManager;
import com.welvelix.common.dailyreport.DRController;

/**
 * The program's Application: sets up what the shared code expects before any screen starts.
 */
public class LauncherApplication extends BaseApplication {

    private static final String GTM_CONTAINER_ID = "GTM-LAUNCHER";
    private static final String GA_TRACKING_ID = "UA-LAUNCHER-1";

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
        DRController.getInstance();
        AppIconModelLoader.register(this);
        PackageChangeNotifier.getInstance().listeners.add(new NotificationCleanCallback());
        SyncNCConfigJobIntentService.enqueueWork(this);
        GtmManager.init(this, GTM_CONTAINER_ID, new GtmManager.GtmListener() {
            @Override
            public void onReady() {
                RemoteConfigSource source = new GtmConfigSource();
                RemoteConfigManager.getInstance().init(source,
                        new ConfigValueParser(AppConfig.getUserRandomNumber(LauncherApplication.this), source.getPrefix()));
                DRController.getInstance().reportIfNeeded(LauncherApplication.this);
            }

            @Override
            public void onRefreshed() {
            }
        });
    }
}
