/*
 * Keeps one process-wide manager, built lazily from the first Context passed to getInstance, that
 * exposes CpuCoolerPrefs through its public prefs field.
 */
package com.alsato.boost.cpucooler;

import android.content.Context;

import com.alsato.boost.cpucooler.business.CpuCoolerPrefs;

public class CpuCoolerManager {

    private static volatile CpuCoolerManager instance;

    public static CpuCoolerManager getInstance(Context context) {
        // Double-checked locking: the volatile field lets this unlocked check see only a fully
        // built instance, and contexts passed on later calls are ignored.
        if (instance == null) {
            synchronized (CpuCoolerManager.class) {
                if (instance == null) {
                    instance = new CpuCoolerManager(context);
                }
            }
        }
        return instance;
    }

    public static float normalizeTemperature(float temperature) {
        return CpuCoolerPrefs.normalizeTemperature(temperature);
    }

    public CpuCoolerPrefs prefs;

    private CpuCoolerManager(Context context) {
        prefs = CpuCoolerPrefs.from(context);
    }
}
