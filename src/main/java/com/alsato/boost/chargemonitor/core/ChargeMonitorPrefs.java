package com.alsato.boost.chargemonitor.core;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

/**
 * Charge monitor settings, in the "charge_monitor" preferences.
 */
public final class ChargeMonitorPrefs {

    private static final PrefsHelper prefs = new PrefsHelper("charge_monitor");

    /**
     * How long the charge report waits before it shows, in milliseconds; 5 minutes until remote
     * config sets it.
     */
    public static long getShowChargeReportInterval(Context context) {
        return prefs.getLong(context, "show_charge_report_interval", 300000L);
    }

    public static boolean setShowChargeReportInterval(Context context, long interval) {
        return prefs.putLong(context, "show_charge_report_interval", interval);
    }
}
