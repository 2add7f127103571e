/*
 * Static accessors for the last cool-down time and temperature in the "cpu_cooler" preferences
 * file. The time uses PrefsHelper's long helpers, while the temperature is read from
 * SharedPreferences directly and written through PrefsHelper's editor.
 */
package com.alsato.boost.cpucooler;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.PrefsHelper;

public final class CpuCoolerSettings {
    private static final PrefsHelper prefs = new PrefsHelper("cpu_cooler");

    public static long getLastCoolDownTime(Context context) {
        return prefs.getLong(context, "last_cpu_cool_down_time", 0);
    }

    public static boolean setLastCoolDownTime(Context context, long time) {
        return prefs.putLong(context, "last_cpu_cool_down_time", time);
    }

    public static float getLastCoolDownTemperature(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefs.prefsName, Context.MODE_PRIVATE);
        // A null preferences object reads as 0, the same value a missing key gives.
        return sp == null ? 0 : sp.getFloat("last_cpu_cool_down_temp_c", 0);
    }

    public static boolean setLastCoolDownTemperature(Context context, float temperature) {
        SharedPreferences.Editor editor = prefs.getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putFloat("last_cpu_cool_down_temp_c", temperature);
        // commit writes synchronously and returns whether it succeeded, so callers get false both
        // from a null editor and from a failed write.
        return editor.commit();
    }
}
