package com.alsato.boost.junkclean;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

/**
 * Junk clean state, in the "junk_clean" preferences.
 */
public final class JunkCleanPrefs {

    private static final PrefsHelper prefs = new PrefsHelper("junk_clean");

    /**
     * 0 until the first clean.
     */
    public static long getLastCleanTime(Context context) {
        return prefs.getLong(context, "last_clean_junk_time", 0L);
    }

    public static boolean setLastCleanJunkTime(Context context, long time) {
        return prefs.putLong(context, "last_clean_junk_time", time);
    }

    /**
     * 0 until leftover files of a removed app are first cleaned.
     */
    public static long getLastCleanResidualJunkTime(Context context) {
        return prefs.getLong(context, "last_clean_residual_junk_time", 0L);
    }

    public static boolean setLastCleanResidualJunkTime(Context context, long time) {
        return prefs.putLong(context, "last_clean_residual_junk_time", time);
    }

    /**
     * Developer switch: a long click on a junk item lists its paths.
     */
    public static boolean isShowJunkPathsEnabled(Context context) {
        return prefs.getBoolean(context, "show_junk_paths_enabled", false);
    }

    public static boolean setShowJunkPathsEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "show_junk_paths_enabled", enabled);
    }
}
