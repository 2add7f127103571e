package com.alsato.boost.batterysaver.core;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

public final class HideFloatingWindowPrefs
{

    private static final PrefsHelper preferences = new PrefsHelper("battery_saver");


    /**
     * 判断是否隐藏悬浮窗
     *
     * @param context the context
     *
     * @return the boolean
     */
    public static boolean isHideFloatingWindowEnabled(Context context)
    {
        // Defaults to false when the key has never been written. The setter below writes the same
        // key.
        return preferences.getBoolean(context, "hide_floating_window_enabled", false);
    }

    /**
     * 设置是否隐藏悬浮窗
     *
     * @param context the context
     * @param hide    是否隐藏
     */
    public static void setHideFloatingWindowEnabled(Context context, boolean hide)
    {
        preferences.putBoolean(context, "hide_floating_window_enabled", hide);
    }
}
