package com.android.launcher3;

import com.welvelix.common.BaseApplication;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;

/**
 * The program's Application: sets up what the shared code expects before any screen starts.
 */
public class LauncherApplication extends BaseApplication {

    @Override
    public void onCreate() {
        ThLogger.registerDefaultLogger();
        super.onCreate();
        AnalyticsManager.getInstance().application = this;
    }
}
