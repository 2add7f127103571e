/*
 * Static getters and setters over the "auto_boost" preference store, with a default for each key
 * that has never been written. The defaults are an interval of 1800000, a debug interval of -1, a
 * last-open time of 0 and enabled false. Auto-boost therefore stays off until
 * setAutoBoostEnabled(true) is called, for example through AutoBoostManager.enableAutoBoost.
 */
package com.alsato.boost.autoboost.business;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

public final class AutoBoostSettings {

    private static final PrefsHelper sPrefs = new PrefsHelper("auto_boost");

    public static long getAutoBoostInterval(Context context) {
        return sPrefs.getLong(context, "auto_boost_interval", 1800000L);
    }

    public static void setAutoBoostInterval(Context context, long value) {
        sPrefs.putLong(context, "auto_boost_interval", value);
    }

    public static long getDebugAutoBoostInterval(Context context) {
        return sPrefs.getLong(context, "debug_auto_boost_interval", -1L);
    }

    public static void setDebugAutoBoostInterval(Context context, long value) {
        sPrefs.putLong(context, "debug_auto_boost_interval", value);
    }

    public static long getLastOpenAutoBoostTime(Context context) {
        // Stays 0 until AutoBoostManager's scan listener first records a result.
        return sPrefs.getLong(context, "last_open_auto_boost_time", 0L);
    }

    public static void setLastOpenAutoBoostTime(Context context, long value) {
        sPrefs.putLong(context, "last_open_auto_boost_time", value);
    }

    public static boolean isAutoBoostEnabled(Context context) {
        return sPrefs.getBoolean(context, "auto_boost_enable", false);
    }

    public static void setAutoBoostEnabled(Context context, boolean isEnabled) {
        sPrefs.putBoolean(context, "auto_boost_enable", isEnabled);
    }
}
