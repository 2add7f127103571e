/*
 * Stores app-wide flags and counters as typed preference values through one PrefsHelper named
 * "main". Each getter supplies its own default for a key that was never set, and each setter
 * writes one key, mostly returning the helper's success flag.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

public final class CommonSettings {
    /**
     * Every method uses this one helper, so all keys here live in the same preference store.
     */
    private static final PrefsHelper prefs;

    static {
        prefs = new PrefsHelper("main");
    }

    public static boolean isAlwaysAddShortcutEnabled(Context context) {
        // Flags that were never set read as false, so each option starts off and each prompt
        // counts as not yet shown.
        return prefs.getBoolean(context, "always_add_shortcut_enabled", false);
    }

    public static boolean setAlwaysAddShortcutEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "always_add_shortcut_enabled", enabled);
    }

    public static int getTemperatureUnit(Context context) {
        // Returns 2 when no unit has been saved.
        return prefs.getInt(context, "temperature_unit", 2);
    }

    public static boolean setTemperatureUnit(Context context, int unit) {
        return prefs.putInt(context, "temperature_unit", unit);
    }

    public static long getSavedSpaceSum(Context context) {
        return prefs.getLong(context, "saved_space_sum", 0L);
    }

    public static boolean addSavedSpace(Context context, long space) {
        // Reads the sum, then writes it back: a stored 1000 plus a space of 500 saves 1500, and a
        // negative space lowers the sum.
        long savedSpaceSum = getSavedSpaceSum(context);
        return prefs.putLong(context, "saved_space_sum", savedSpaceSum + space);
    }

    public static boolean resetSavedSpaceSum(Context context) {
        // Writing 0 gives the same reading as a key that was never set.
        return prefs.putLong(context, "saved_space_sum", 0L);
    }

    public static boolean setChargeMonitorPromptShown(Context context, boolean shown) {
        return prefs.putBoolean(context, "has_shown_enable_prompt_for_charge_monitor", shown);
    }

    public static boolean isChargeMonitorPromptShown(Context context) {
        return prefs.getBoolean(context, "has_shown_enable_prompt_for_charge_monitor", false);
    }

    public static boolean setAutoBoostPromptShown(Context context, boolean shown) {
        return prefs.putBoolean(context, "has_shown_enable_prompt_for_auto_boost", shown);
    }

    public static boolean isAutoBoostPromptShown(Context context) {
        return prefs.getBoolean(context, "has_shown_enable_prompt_for_auto_boost", false);
    }

    public static boolean isAlwaysOptimizeEnabled(Context context) {
        return prefs.getBoolean(context, "always_optimize_enabled", false);
    }

    public static boolean setAlwaysOptimizeEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "always_optimize_enabled", enabled);
    }

    public static int getTaskResultShowTimes(Context context) {
        return prefs.getInt(context, "task_result_show_times", 0);
    }

    public static void setTaskResultShowTimes(Context context, int count) {
        // Unlike the other setters, this one discards the helper's result.
        prefs.putInt(context, "task_result_show_times", count);
    }

    public static long getOperationCountWhenShowRate(Context context) {
        // Returns 0 when nothing was saved.
        return prefs.getLong(context, "operation_count_when_show_rate", 0L);
    }

    public static boolean setOperationCountWhenShowRate(Context context, long count) {
        return prefs.putLong(context, "operation_count_when_show_rate", count);
    }
}
