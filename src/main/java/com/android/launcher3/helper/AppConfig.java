/*
 * Stores the launcher's persistent settings and flags as typed key-value pairs through a single
 * PrefsHelper bound to the "app_config" store, with a static getter and setter for each key. Each
 * getter supplies the default used when its key has never been written. Several setters take no
 * value and write a fixed one, and no method here writes the opposite value for those keys. Each
 * setter returns the boolean produced by PrefsHelper's put call.
 */
package com.android.launcher3.helper;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

public final class AppConfig {

    /**
     * Every accessor below shares this helper, so all keys live in the same store. Renaming the
     * store name or a key string points reads at a different entry, and the getters then fall back
     * to their defaults.
     */
    private static final PrefsHelper PREFS = new PrefsHelper("app_config");

    public static boolean isNotificationDialogChecked(Context context) {
        return PREFS.getBoolean(context, "is_notification_dialog_checked", false);
    }

    public static boolean setNotificationDialogChecked(Context context) {
        return PREFS.putBoolean(context, "is_notification_dialog_checked", true);
    }

    public static long getFirstInstallTime(Context context) {
        // Returns -1 until setFirstInstallTime has stored a value, so a negative result means
        // nothing has been saved yet.
        return PREFS.getLong(context, "first_install_time", -1L);
    }

    public static boolean setFirstInstallTime(Context context, long val) {
        return PREFS.putLong(context, "first_install_time", val);
    }

    public static int getUserRandomNumber(Context context) {
        // Returns -1 until a number is stored; the value itself comes from whoever calls
        // setUserRandomNumber.
        return PREFS.getInt(context, "user_random_number", -1);
    }

    public static boolean setUserRandomNumber(Context context, int val) {
        return PREFS.putInt(context, "user_random_number", val);
    }

    public static boolean isFreshInstall(Context context) {
        // Derived, not stored: true while FreshInstallVersionCode reads below zero. Before any
        // write the default gives -1 < 0, so true. After setFreshInstallVersionCode stores 10, 10
        // < 0 is false, so it stays false unless something writes a negative value to that key.
        return getFreshInstallVersionCode(context) < 0;
    }

    public static int getFreshInstallVersionCode(Context context) {
        return PREFS.getInt(context, "FreshInstallVersionCode", -1);
    }

    public static boolean setFreshInstallVersionCode(Context context) {
        // Stores the constant 10 whatever build is running, so through this class
        // getFreshInstallVersionCode only ever returns -1 or 10.
        return PREFS.putInt(context, "FreshInstallVersionCode", 10);
    }

    /* Developer convenience */
    public static boolean isDeveloperDoorOpened(Context context) {
        return PREFS.getBoolean(context, "DeveloperDoorOpened", false);
    }

    public static boolean setDeveloperDoorOpened(Context context) {
        return PREFS.putBoolean(context, "DeveloperDoorOpened", true);
    }

    public static String getFakeRegion(Context context) {
        // Returns null when no region has been stored; setFakeRegion passes its argument straight
        // through, so the stored format is up to the caller.
        return PREFS.getString(context, "fake_region", null);
    }

    public static boolean setFakeRegion(Context context, String val) {
        return PREFS.putString(context, "fake_region", val);
    }

    public static int getLaunchTimes(Context context) {
        // Starts at 0 and is never incremented here; callers read the count, add to it and write
        // it back through setLaunchTimes.
        return PREFS.getInt(context, "launch_times", 0);
    }

    public static boolean setLaunchTimes(Context context, int times) {
        return PREFS.putInt(context, "launch_times", times);
    }

    public static boolean isTutorialEnabled(Context context) {
        return PREFS.getBoolean(context, "tutorial_enable", false);
    }

    public static boolean setTutorialEnabled(Context context) {
        return PREFS.putBoolean(context, "tutorial_enable", true);
    }

    public static int getVersionCode(Context context) {
        // Defaults to 0, unlike getFreshInstallVersionCode's -1, so a never-written value reads as
        // 0 here.
        return PREFS.getInt(context, "VersionCode", 0);
    }

    public static boolean setVersionCode(Context context) {
        // Writes the fixed value 10, so after any call getVersionCode returns 10.
        return PREFS.putInt(context, "VersionCode", 10);
    }

    /*
     * GTM
     */
    public static boolean isGtmEnabled(Context context) {
        return PREFS.getBoolean(context, "gtm_enabled", false);
    }

    public static boolean setGtmEnabled(Context context, boolean val) {
        return PREFS.putBoolean(context, "gtm_enabled", val);
    }

    /*
     * Debug
     */
    public static boolean isDebugEnabled(Context context) {
        return PREFS.getBoolean(context, "debug_enabled", false);
    }

    public static boolean setDebugEnabled(Context context, boolean val) {
        return PREFS.putBoolean(context, "debug_enabled", val);
    }

    public static boolean isEventLogEnabled(Context context) {
        return PREFS.getBoolean(context, "event_log_enabled", false);
    }

    /*
     * Import Shortcut
     */
    public static boolean isImportShortcutChecked(Context context) {
        // True if either flag holds. The stored flag defaults to true, and even after
        // setImportShortcutChecked(context, false) the result stays true while
        // should_always_show_import is true. Example: stored false with always-show false gives
        // false; stored false with always-show true gives true.
        return (PREFS.getBoolean(context, "is_import_shortcut_checked", true) || shouldAlwaysShowImport(context));
    }

    public static boolean setImportShortcutChecked(Context context, boolean val) {
        return PREFS.putBoolean(context, "is_import_shortcut_checked", val);
    }

    public static boolean shouldAlwaysShowImport(Context context) {
        return PREFS.getBoolean(context, "should_always_show_import", false);
    }

    public static boolean setShouldAlwaysShowImport(Context context, boolean val) {
        return PREFS.putBoolean(context, "should_always_show_import", val);
    }

    public static long getLastReportPvTime(Context context) {
        // Returns -1 until setLastReportPvTime stores a time; the unit is whatever the caller
        // stores.
        return PREFS.getLong(context, "last_report_pv_time", -1L);
    }

    public static boolean setLastReportPvTime(Context context, long time) {
        return PREFS.putLong(context, "last_report_pv_time", time);
    }

    /* Rate */
    public static long getLastAskForRateTime(Context context) {
        // Returns -1 until a time is stored; like the report time, its unit is set by the caller.
        return PREFS.getLong(context, "last_ask_for_rate_time", -1L);
    }

    public static boolean setLastAskForRateTime(Context context, long time) {
        return PREFS.putLong(context, "last_ask_for_rate_time", time);
    }

    public static boolean shouldAskForRate(Context context) {
        // Defaults to true, so this reads true until setShouldAskForRate is called, and that
        // setter stores false.
        return PREFS.getBoolean(context, "should_ask_for_rate", true);
    }

    /**
     * Takes no value and always stores false. setFirstAskForRate, setShouldShowGuide and
     * setImportWorkspaceSuccess follow the same pattern for their keys.
     */
    public static boolean setShouldAskForRate(Context context) {
        return PREFS.putBoolean(context, "should_ask_for_rate", false);
    }

    public static boolean isFirstAskForRate(Context context) {
        return PREFS.getBoolean(context, "first_ask_for_rate", true);
    }

    public static boolean setFirstAskForRate(Context context) {
        return PREFS.putBoolean(context, "first_ask_for_rate", false);
    }

    public static int getAskForRateCount(Context context) {
        // Starts at 0; as with the launch count, incrementing is left to the caller through
        // setAskForRateCount.
        return PREFS.getInt(context, "ask_for_rate_count", 0);
    }

    public static boolean setAskForRateCount(Context context, int val) {
        return PREFS.putInt(context, "ask_for_rate_count", val);
    }

    /* Guide */
    public static boolean shouldShowGuide(Context context) {
        // Defaults to true, so this reads true until setShouldShowGuide stores false.
        return PREFS.getBoolean(context, "should_show_guide", true);
    }

    public static boolean setShouldShowGuide(Context context) {
        return PREFS.putBoolean(context, "should_show_guide", false);
    }

    public static boolean shouldImportWorkspace(Context context) {
        // Defaults to false, unlike the shortcut-import flag, so it reads true only after
        // setShouldImportWorkspace(context, true).
        return PREFS.getBoolean(context, "should_import_workspace", false);
    }

    public static boolean setShouldImportWorkspace(Context context, boolean val) {
        return PREFS.putBoolean(context, "should_import_workspace", val);
    }

    public static boolean shouldAddDcFolder(Context context) {
        return PREFS.getBoolean(context, "should_add_dc_folder", false);
    }

    public static boolean setShouldAddDcFolder(Context context, boolean val) {
        return PREFS.putBoolean(context, "should_add_dc_folder", val);
    }

    public static boolean isImportWorkspaceSuccess(Context context) {
        // Defaults to true until setImportWorkspaceSuccess records false; no method here sets it
        // back to true.
        return PREFS.getBoolean(context, "import_workspace_success", true);
    }

    public static boolean setImportWorkspaceSuccess(Context context) {
        return PREFS.putBoolean(context, "import_workspace_success", false);
    }
}
