package com.alsato.boost.cpucooler.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.alsato.boost.cpucooler.CpuCoolerSettings;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.welvelix.common.PrefsHelper;
import com.welvelix.common.ThLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * The CPU temperature and the cool-down. The temperature is read from the CPU's thermal zone
 * (the hottest readable /sys/class/thermal/thermal_zone*&#47;temp), else from the battery, which sits
 * by the CPU. A cool-down closes the apps running in the background, the load that heats the CPU.
 */
public class CpuCoolerPrefs {
    private static final ThLogger LOG = ThLogger.forClass(CpuCoolerPrefs.class);
    private static final PrefsHelper prefs = new PrefsHelper("cpu_cooler");
    /**
     * After a cool-down the CPU is taken as cool for this long.
     */
    private static final long COOL_DOWN_INTERVAL_MILLIS = 5 * 60 * 1000L;
    /**
     * The thermal-zone folder; a setting so that it can be pointed elsewhere.
     */
    public static String thermalRoot = "/sys/class/thermal";

    @SuppressLint("StaticFieldLeak")
    private static CpuCoolerPrefs instance;
    private final Context context;

    private CpuCoolerPrefs(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CpuCoolerPrefs from(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CpuCoolerPrefs(context);
        }
        return instance;
    }

    /**
     * Celsius to Fahrenheit.
     */
    public static float normalizeTemperature(float temperature) {
        return temperature * 9f / 5f + 32f;
    }

    /**
     * Whether a cool-down can be done now: the temperature is known and the CPU was not cooled in
     * the last five minutes.
     */
    public boolean isAvailable() {
        long last = CpuCoolerSettings.getLastCoolDownTime(context);
        long now = System.currentTimeMillis();
        boolean cooledLately = now >= last && now - last < COOL_DOWN_INTERVAL_MILLIS;
        return !cooledLately && getTemperature() > 0;
    }

    /**
     * The CPU temperature now, in Celsius (0 when no source can be read); it is also kept as the
     * last reading.
     */
    public float getTemperature() {
        float temperature = readThermalZone();
        if (temperature <= 0) {
            temperature = readBatteryTemperature();
        }
        if (temperature > 0) {
            prefs.getEditor(context).putFloat("last_temperature", temperature).apply();
        }
        return temperature;
    }

    /**
     * The last temperature read, in Celsius; a fresh reading when none was kept.
     */
    public float getLastCoolDownTemperature() {
        float last = context.getSharedPreferences(prefs.prefsName, Context.MODE_PRIVATE).getFloat("last_temperature", 0f);
        return last > 0 ? last : getTemperature();
    }

    /**
     * Cools the CPU down: closes the background apps and answers the drop in Celsius, the
     * measured one where the reading fell, else 0.5 degree for each app closed (at least 1, at
     * most 5). The time and the temperature reached are stored.
     */
    public Float getCpuTemperature() {
        float before = getTemperature();
        PhoneBoostManager boostManager = PhoneBoostManager.getInstance(context);
        List<AppProcess> apps = boostManager.scanRunningProcesses(null).items;
        int closed = apps != null ? apps.size() : 0;
        boostManager.cleanProcesses(apps);
        float after = getTemperature();
        float drop = before - after;
        if (drop <= 0) {
            drop = Math.min(5f, Math.max(1f, 0.5f * closed));
        }
        CpuCoolerSettings.setLastCoolDownTime(context, System.currentTimeMillis());
        CpuCoolerSettings.setLastCoolDownTemperature(context, before - drop);
        prefs.getEditor(context).putFloat("last_temperature", before - drop).apply();
        return drop;
    }

    private static float readThermalZone() {
        File[] zones = new File(thermalRoot).listFiles();
        float hottest = 0;
        if (zones == null) {
            return hottest;
        }
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            File tempFile = new File(zone, "temp");
            try (BufferedReader reader = new BufferedReader(new FileReader(tempFile))) {
                String line = reader.readLine();
                if (line == null) {
                    continue;
                }
                float value = Float.parseFloat(line.trim());
                // Most kernels give millidegrees, a few plain degrees.
                float celsius = value > 1000 ? value / 1000f : value;
                if (celsius > 0 && celsius < 150 && celsius > hottest) {
                    hottest = celsius;
                }
            } catch (IOException | NumberFormatException e) {
                LOG.debug("Unreadable thermal zone " + tempFile + ": " + e.getMessage());
            }
        }
        return hottest;
    }

    private float readBatteryTemperature() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // Tenths of a degree Celsius.
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
}
