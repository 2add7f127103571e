/*
 * Wraps the "notification_clean" preference file with typed getters and setters for the feature
 * switch, the list navigation flags, the open-success hash and a debug flag. Each boolean reads
 * false when unset, and the hash reads as an empty string, which NotificationCleanManager treats
 * as not yet made. Setters return the helper's put result.
 */
package com.alsato.boost.notificationclean.filter;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

public final class NotificationCleanPrefs {
    private static final PrefsHelper prefs = new PrefsHelper("notification_clean");

    public static boolean setEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "notification_clean_enabled", enabled);
    }

    public static boolean isEnabled(Context context) {
        return prefs.getBoolean(context, "notification_clean_enabled", false);
    }

    public static boolean setShouldJumpToList(Context context, boolean should) {
        return prefs.putBoolean(context, "should_jump_notification_list", should);
    }

    public static boolean shouldJumpToList(Context context) {
        return prefs.getBoolean(context, "should_jump_notification_list", false);
    }

    /**
     * Always stores true; it takes no value argument.
     */
    public static boolean setShouldAutoGuide(Context context) {
        return prefs.putBoolean(context, "should_auto_guide_notification_clean", true);
    }

    public static boolean setShowOpenSuccessInList(Context context, boolean should) {
        return prefs.putBoolean(context, "show_open_success_in_list", should);
    }

    public static boolean isShowOpenSuccessInList(Context context) {
        return prefs.getBoolean(context, "show_open_success_in_list", false);
    }

    public static boolean setInfoOpenSuccessHash(Context context, String hash) {
        return prefs.putString(context, "info_open_success_hash", hash);
    }

    public static String getInfoOpenSuccessHash(Context context) {
        return prefs.getString(context, "info_open_success_hash", "");
    }

    public static boolean setDebugEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "nc_debug_enabled", enabled);
    }

    public static boolean isDebugEnabled(Context context) {
        return prefs.getBoolean(context, "nc_debug_enabled", false);
    }
}
