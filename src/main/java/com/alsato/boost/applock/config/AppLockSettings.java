package com.alsato.boost.applock.config;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.PrefsHelper;

/**
 * The app lock's settings, stored in the "app_lock" preferences. Getters are static; the setters
 * of the settings that the monitor service holds in memory are on the instance, and each tells
 * the service which setting changed (its config id, AppLockMonitorService.onStartCommand).
 * Lock type 1 is pattern, 2 is PIN. The secrets are stored as hashes (AppLockPasswords).
 */
public final class AppLockSettings {

    private static final PrefsHelper sPrefs = new PrefsHelper("app_lock");

    @SuppressLint("StaticFieldLeak")
    private static volatile AppLockSettings sInstance;

    private final Context appContext;

    private AppLockSettings(Context context) {
        appContext = context.getApplicationContext();
    }

    public static AppLockSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppLockSettings.class) {
                if (sInstance == null) {
                    sInstance = new AppLockSettings(context);
                }
            }
        }
        return sInstance;
    }

    private void putBoolean(String key, boolean value, int configId) {
        sPrefs.putBoolean(appContext, key, value);
        AppLockAlarmScheduler.schedule(appContext, configId);
    }

    public static boolean isAppLockEnabled(Context context) {
        return sPrefs.getBoolean(context, "app_lock_enabled", false);
    }

    public static void setAppLockEnabled(Context context, boolean enabled) {
        sPrefs.putBoolean(context, "app_lock_enabled", enabled);
    }

    public static int getLockType(Context context) {
        return sPrefs.getInt(context, "lock_type", 1);
    }

    public void setLockType(int lockType) {
        sPrefs.putInt(appContext, "lock_type", lockType);
        AppLockAlarmScheduler.schedule(appContext, 1);
    }

    public static String getPatternPassword(Context context) {
        return sPrefs.getString(context, "pattern_password_hash", null);
    }

    public void setPatternPassword(String hash) {
        sPrefs.putString(appContext, "pattern_password_hash", hash);
        AppLockAlarmScheduler.schedule(appContext, 2);
    }

    public static String getPinPassword(Context context) {
        return sPrefs.getString(context, "pin_password_hash", null);
    }

    public void setPinPassword(String hash) {
        sPrefs.putString(appContext, "pin_password_hash", hash);
        AppLockAlarmScheduler.schedule(appContext, 3);
    }

    public static String getSecurityQuestion(Context context) {
        return sPrefs.getString(context, "security_question", null);
    }

    /**
     * The encrypted answer (DES, hex) to the security question.
     */
    public static String getSecurityAnswer(Context context) {
        return sPrefs.getString(context, "security_answer", null);
    }

    public void setSecurityQuestion(String question, String encryptedAnswer) {
        sPrefs.getEditor(appContext).putString("security_question", question)
                .putString("security_answer", encryptedAnswer).apply();
        AppLockAlarmScheduler.schedule(appContext, 11);
    }

    public static boolean isFingerprintEnabled(Context context) {
        return sPrefs.getBoolean(context, "fingerprint_enabled", false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        putBoolean("fingerprint_enabled", enabled, 7);
    }

    public static boolean isStealthModeEnabled(Context context) {
        return sPrefs.getBoolean(context, "hide_pattern_path", false);
    }

    public void setHidePatternPath(boolean hide) {
        putBoolean("hide_pattern_path", hide, 9);
    }

    public static boolean isPinPadOptionEnabled(Context context) {
        return sPrefs.getBoolean(context, "random_password_keyboard", false);
    }

    public void setRandomPasswordKeyboard(boolean random) {
        putBoolean("random_password_keyboard", random, 10);
    }

    public static boolean isTactileFeedbackEnabled(Context context) {
        return sPrefs.getBoolean(context, "tactile_feedback_enabled", true);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        putBoolean("tactile_feedback_enabled", enabled, 15);
    }

    public static boolean isDelayLockEnabled(Context context) {
        return sPrefs.getBoolean(context, "delay_lock_enabled", false);
    }

    public void setDelayLockEnabled(boolean enabled) {
        putBoolean("delay_lock_enabled", enabled, 8);
    }

    public static boolean isDelayAllApps(Context context) {
        return sPrefs.getBoolean(context, "delay_lock_all_apps", false);
    }

    public static boolean isShowReLockHint(Context context) {
        return sPrefs.getBoolean(context, "show_relock_hint", true);
    }

    public static boolean isRecentTasksLockEnabled(Context context) {
        return sPrefs.getBoolean(context, "recent_tasks_lock_enabled", false);
    }

    public void setRecentTasksLockEnabled(boolean enabled) {
        putBoolean("recent_tasks_lock_enabled", enabled, 6);
    }

    public static boolean isIncomingCallLockEnabled(Context context) {
        return sPrefs.getBoolean(context, "incoming_call_lock_enabled", false);
    }

    public void setIncomingCallLockEnabled(boolean enabled) {
        putBoolean("incoming_call_lock_enabled", enabled, 5);
    }

    public static boolean isInstallerLockEnabled(Context context) {
        return sPrefs.getBoolean(context, "installer_lock_enabled", false);
    }

    public void setInstallerLockEnabled(boolean enabled) {
        putBoolean("installer_lock_enabled", enabled, 14);
    }

    public static boolean isDisguiseLockEnabled(Context context) {
        return sPrefs.getBoolean(context, "disguise_lock_enabled", false);
    }

    public void setDisguiseLockEnabled(boolean enabled) {
        putBoolean("disguise_lock_enabled", enabled, 13);
    }

    /**
     * True until the disguise screen has disguised the locked apps for the first time.
     */
    public static boolean isDisguiseLockPending(Context context) {
        return sPrefs.getBoolean(context, "disguise_lock_pending", true);
    }

    public static void clearDisguiseLockPending(Context context) {
        sPrefs.putBoolean(context, "disguise_lock_pending", false);
    }

    public static boolean isDisguiseTipShown(Context context) {
        return sPrefs.getBoolean(context, "disguise_tip_shown", false);
    }

    public static void markDisguiseTipShown(Context context) {
        sPrefs.putBoolean(context, "disguise_tip_shown", true);
    }

    public static boolean isBreakInAlertsEnabled(Context context) {
        return sPrefs.getBoolean(context, "break_in_alerts_enabled", false);
    }

    public void setBreakInAlertsEnabled(boolean enabled) {
        putBoolean("break_in_alerts_enabled", enabled, 12);
    }

    public static boolean isBreakInAlertsConfigured(Context context) {
        return sPrefs.getBoolean(context, "break_in_alerts_configured", false);
    }

    public static void onBreakInAlertsEnabled(Context context) {
        sPrefs.putBoolean(context, "break_in_alerts_configured", true);
    }

    /**
     * The wrong attempts at which a photo is taken.
     */
    public static int getBreakInAttemptThreshold(Context context) {
        return sPrefs.getInt(context, "break_in_attempt_threshold", 2);
    }

    public void setBreakInAttemptThreshold(int threshold) {
        sPrefs.putInt(appContext, "break_in_attempt_threshold", threshold);
        AppLockAlarmScheduler.schedule(appContext, 12);
    }

    /**
     * The installed recommended apps, as "a|b|c".
     */
    public static String getInstalledRecommendToLockApps(Context context) {
        return sPrefs.getString(context, "installed_recommend_to_lock_apps", null);
    }

    public static void setInstalledRecommendToLockApps(Context context, String packages) {
        sPrefs.putString(context, "installed_recommend_to_lock_apps", packages);
    }

    public static long getInstalledRecommendToLockAppsRefreshTime(Context context) {
        return sPrefs.getLong(context, "installed_recommend_to_lock_apps_refresh_time", 0);
    }

    public static void setInstalledRecommendToLockAppsRefreshTime(Context context, long time) {
        sPrefs.putLong(context, "installed_recommend_to_lock_apps_refresh_time", time);
    }

    public static boolean shouldRecommendToLockNewApps(Context context) {
        return sPrefs.getBoolean(context, "recommend_to_lock_new_apps", true);
    }

    public static void setRecommendToLockNewApps(Context context, boolean recommend) {
        sPrefs.putBoolean(context, "recommend_to_lock_new_apps", recommend);
    }

    public static boolean hasShownUsageAccessDialog(Context context) {
        return sPrefs.getBoolean(context, "usage_access_dialog_shown", false);
    }

    public static void markUsageAccessDialogShown(Context context) {
        sPrefs.putBoolean(context, "usage_access_dialog_shown", true);
    }
}
