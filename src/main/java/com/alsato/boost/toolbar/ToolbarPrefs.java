/*
 * Static accessors over a preferences store named "toolbar" for the notification toolbar: whether
 * it is enabled, which defaults to true when never set, and its style number, which defaults to 1.
 * The setters return the boolean result of the PrefsHelper put calls.
 */
package com.alsato.boost.toolbar;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

public final class ToolbarPrefs {

    private static final PrefsHelper prefs = new PrefsHelper("toolbar");


    // ================================= 以下为通知栏快捷中心 ================================================

    // 是否已经开启通知栏快捷中心
    public static boolean isNotificationToolbarEnabled(Context context) {
        return prefs.getBoolean(context, "notification_toolbar_enabled", true);
    }

    public static boolean setNotificationToolbarEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "notification_toolbar_enabled", enabled);
    }

    public static int getNotificationToolbarStyle(Context context) {
        // NotificationViewBuilder maps 2 and 3 to the white and dark layouts; 1 and any other
        // value give the default layout.
        return prefs.getInt(context, "notification_toolbar_style", 1);
    }

    public static boolean setNotificationToolbarStyle(Context context, int style) {
        return prefs.putInt(context, "notification_toolbar_style", style);
    }

}
