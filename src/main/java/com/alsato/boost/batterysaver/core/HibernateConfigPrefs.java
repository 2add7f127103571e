package com.alsato.boost.batterysaver.core;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

/**
 * 休眠配置信息
 */
public final class HibernateConfigPrefs
{
    /**
     * Kept in its own "hibernate_config" preference file.
     */
    private static final PrefsHelper preferences = new PrefsHelper("hibernate_config");


    /**
     * Return the selected force stop index
     *
     * @param context the context
     *
     * @return the selection
     */
    public static int getForceStopSelection(Context context)
    {
        // Returns -1 when no index has been stored yet.
        return preferences.getInt(context, "key_index_force_stop_selection", -1);
    }

    /**
     * 设置force stop选项
     *
     * @param context     the context
     * @param selectIndex the select index
     */
    public static void setForceStopSelection(Context context, int selectIndex)
    {
        preferences.putInt(context, "key_index_force_stop_selection", selectIndex);
    }
}
