package com.alsato.boost.chargemonitor.core;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.welvelix.common.PrefsHelper;

/**
 * Stored in the "charge_monitor" preferences; renaming a key loses its saved value.
 */
public final class ChargeMonitorPrefs {

    private static final PrefsHelper sPrefs = new PrefsHelper("charge_monitor");

    public static boolean isChargeMonitorEnabled(Context context) {
        return sPrefs.getBoolean(context, "charge_monitor_enabled", false);
    }

    public static void setChargeMonitorEnabled(Context context, boolean enabled) {
        sPrefs.putBoolean(context, "charge_monitor_enabled", enabled);
    }

    public static boolean isOverchargeAlertEnabled(Context context) {
        return sPrefs.getBoolean(context, "overcharge_alert_enabled", false);
    }

    public static void setOverchargeAlertEnabled(Context context, boolean enabled) {
        sPrefs.putBoolean(context, "overcharge_alert_enabled", enabled);
    }

    public static boolean isOverchargeVibrateEnabled(Context context) {
        return sPrefs.getBoolean(context, "overcharge_vibrate_enabled", true);
    }

    public static void setOverchargeVibrateEnabled(Context context, boolean enabled) {
        sPrefs.putBoolean(context, "overcharge_vibrate_enabled", enabled);
    }

    /**
     * The system's default notification sound until one is chosen; "content://none" means silent.
     */
    public static Uri getOverchargeRingtoneUri(Context context) {
        String uri = sPrefs.getString(context, "overcharge_ringtone_uri", null);
        return uri != null ? Uri.parse(uri) : Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    public static void setOverchargeRingtoneUri(Context context, Uri uri) {
        sPrefs.putString(context, "overcharge_ringtone_uri", uri != null ? uri.toString() : null);
    }

    /**
     * How long charging must have run before the report opens on unlock. Default 5 minutes.
     */
    public static long getShowChargeReportInterval(Context context) {
        return sPrefs.getLong(context, "show_charge_report_interval", 300000L);
    }

    public static void setShowChargeReportInterval(Context context, long interval) {
        sPrefs.putLong(context, "show_charge_report_interval", interval);
    }

    /**
     * How often the battery is sampled while charging. Default 1 minute.
     */
    public static long getChargeMonitorInterval(Context context) {
        return sPrefs.getLong(context, "charge_monitor_interval", 60000L);
    }

    public static void setChargeMonitorInterval(Context context, long interval) {
        sPrefs.putLong(context, "charge_monitor_interval", interval);
    }

    public static long getLastOpenMonitorPageTime(Context context) {
        return sPrefs.getLong(context, "last_open_monitor_page_time", 0L);
    }

    public static void setLastOpenMonitorPageTime(Context context, long time) {
        sPrefs.putLong(context, "last_open_monitor_page_time", time);
    }

    public static long getLastOverchargeAlertTime(Context context) {
        return sPrefs.getLong(context, "last_overcharge_alert_time", 0L);
    }

    public static void setLastOverchargeAlertTime(Context context, long time) {
        sPrefs.putLong(context, "last_overcharge_alert_time", time);
    }

    /**
     * -1 when no fake percent is set (developer screen).
     */
    public static int getFakeBatteryPercent(Context context) {
        return sPrefs.getInt(context, "fake_battery_percent", -1);
    }

    public static void setFakeBatteryPercent(Context context, int percent) {
        sPrefs.putInt(context, "fake_battery_percent", percent);
    }

    /**
     * Milliseconds since midnight. Default 22:00.
     */
    public static long getDoNotDisturbBeginTime(Context context) {
        return sPrefs.getLong(context, "do_not_disturb_begin_time", 22 * 3600 * 1000L);
    }

    public static void setDoNotDisturbBeginTime(Context context, long time) {
        sPrefs.putLong(context, "do_not_disturb_begin_time", time);
    }

    /**
     * Milliseconds since midnight. Default 7:30.
     */
    public static long getDoNotDisturbEndTime(Context context) {
        return sPrefs.getLong(context, "do_not_disturb_end_time", 7 * 3600 * 1000L + 30 * 60 * 1000L);
    }

    public static void setDoNotDisturbEndTime(Context context, long time) {
        sPrefs.putLong(context, "do_not_disturb_end_time", time);
    }
}
