package com.alsato.boost.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;

/**
 * The ways into app lock from the rest of the app: opening it (first setup, or the lock check
 * before the main screen), and getting it ready at start.
 */
public final class AppLockHelper {
    @SuppressLint("StaticFieldLeak")
    private static volatile AppLockHelper sInstance;

    /** The application context, for the settings. */
    public final Context appLockSettings;
    public final Recommender recommender = new Recommender();
    public final RecommendHandler recommendHandler = new RecommendHandler();

    private AppLockHelper(Context context) {
        appLockSettings = context.getApplicationContext();
    }

    public static AppLockHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppLockHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppLockHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the monitor when app lock is on (it is sticky, but nothing else starts it after the
     * process starts), and warms the recommended-apps cache.
     */
    public static void prepareAppLock(Context context) {
        AppLockManager manager = AppLockManager.getInstance(context);
        if (AppLockSettings.isAppLockEnabled(context)) {
            manager.startMonitor();
        }
        manager.getRecommendedApps();
    }

    /**
     * With no lock set yet, the first setup (choose apps, then a pattern); otherwise the lock
     * check, which opens the main screen (purpose 1).
     */
    public static void startAppLockSetup(Activity activity) {
        boolean hasLock = AppLockSettings.getLockType(activity) == 2
                ? !TextUtils.isEmpty(AppLockSettings.getPinPassword(activity))
                : !TextUtils.isEmpty(AppLockSettings.getPatternPassword(activity));
        if (!hasLock) {
            activity.startActivity(new Intent(activity, InitAppLockActivity.class));
        } else {
            AppLockManager.startVerifyLock(activity, 1, null);
        }
    }

    public final class Recommender {
        /**
         * The installed apps worth locking, or null while the cache is being filled.
         */
        public String[] getRecommendedPackageNames() {
            return AppLockManager.getInstance(appLockSettings).getRecommendedApps();
        }
    }

    public final class RecommendHandler {
        /**
         * Called at start while app lock is on: gets it ready again.
         */
        public void showRecommendIfNeeded() {
            prepareAppLock(appLockSettings);
        }
    }
}
