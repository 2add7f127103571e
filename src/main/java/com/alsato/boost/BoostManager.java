/*
 * Holds one process-wide BoostManager whose config field other classes read, such as
 * ReminderRunnable for the service class. The code that sets up the manager must assign config,
 * because nothing here does. Two static helpers copy reminder intervals from remote config into
 * the charge monitor and auto boost preferences and register a receiver for app install, removal
 * and replacement.
 */
package com.alsato.boost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alsato.boost.autoboost.business.AutoBoostSettings;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.common.callback.PackageReceiver;
import com.welvelix.common.RemoteConfigManager;
import com.welvelix.common.ThLogger;

import java.util.List;

public class BoostManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BoostManager instance;
    static ThLogger logger = ThLogger.forClass(BoostManager.class);

    public BoostConfig config;

    private BoostManager() {
    }

    public static BoostManager getInstance() {
        // The check outside the lock skips locking once the instance exists; the check inside
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (BoostManager.class) {
                if (instance == null) {
                    instance = new BoostManager();
                }
            }
        }
        return instance;
    }

    public static void scheduleReminders(Context context) {
        // Each interval is read under its remote config key, with 300000 or 1800000 passed as the
        // fallback, and is only stored in preferences.
        ChargeMonitorPrefs.setShowChargeReportInterval(context, RemoteConfigManager.getInstance().getTime("clean_ChargeMonitorShowInterval", 300000L));
        AutoBoostSettings.setAutoBoostInterval(context, RemoteConfigManager.getInstance().getTime("clean_AutoBoostShowInterval", 1800000L));
    }

    public static void registerPackageReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI as data, and a filter only matches intents with
        // data if it declares their scheme, so without this line the receiver would not match
        // them.
        filter.addDataScheme("package");
        PackageReceiver packageReceiver = new PackageReceiver();
        context.registerReceiver(packageReceiver, filter);
    }

    public interface BoostConfig {
        List<Integer> getSupportedTypes();

        String getDisplayName(Context context);

        String getLaunchKey();

        Class<?> getServiceClass();

        Class<? extends Activity> getExitActivityClass();

        Class<? extends Activity> getEnterActivityClass();

        Class<? extends Activity> getResultActivityClass();

        long getFirstInstallTime(Context context);

        /**
         * The postfix of the app's remote config keys (FeatureSwitchHelper).
         */
        String getConfigSource();

        /**
         * The feature codes switched off in this app (2 = auto boost, AutoBoostManager). None
         * unless the app says otherwise.
         */
        default List<Integer> getDisabledFeatures() {
            return java.util.Collections.emptyList();
        }
    }
}
