package com.alsato.boost.chargemonitor.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public final class BatteryUtils {

    private BatteryUtils() {
    }

    /**
     * 0 to 100, or -1 when the system has not told the level yet. A fake percent set on the
     * developer screen wins.
     */
    public static int getBatteryPercent(Context context) {
        int fakePercent = ChargeMonitorPrefs.getFakeBatteryPercent(context);
        if (fakePercent >= 0) {
            return fakePercent;
        }
        Intent batteryStatus = getBatteryStatus(context);
        if (batteryStatus == null) {
            return -1;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return level * 100 / scale;
    }

    /**
     * True while a charger is plugged in, also once the battery is full.
     */
    public static boolean isCharging(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        if (batteryStatus == null) {
            return false;
        }
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return getPluggedType(batteryStatus) > 0 || status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * The power source: BatteryManager.BATTERY_PLUGGED_AC, _USB or _WIRELESS; 0 when unplugged
     * or unknown.
     */
    public static int getChargeType(Context context) {
        return getPluggedType(getBatteryStatus(context));
    }

    private static int getPluggedType(Intent batteryStatus) {
        return batteryStatus == null ? 0 : batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    }

    private static Intent getBatteryStatus(Context context) {
        // A null receiver only reads the sticky broadcast; nothing stays registered.
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
