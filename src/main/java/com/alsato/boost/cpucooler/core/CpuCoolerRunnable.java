package com.alsato.boost.cpucooler.core;

import com.alsato.boost.cpucooler.business.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.model.CpuTemperatureEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads the CPU temperature once, at start, keeps it and posts it to whoever shows it.
 */
public class CpuCoolerRunnable implements Runnable {
    private final CpuCoolerPrefs prefs;

    public CpuCoolerRunnable(CpuCoolerPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void run() {
        float temperature = prefs.getTemperature();
        if (temperature > 0) {
            EventBus.getDefault().post(new CpuTemperatureEvent(temperature));
        }
    }
}
