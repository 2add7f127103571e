/*
 * Background task that reads the CPU temperature through the shared CpuCoolerManager's prefs and
 * reports to an optional listener. onPrepare signals the start, runTask does the read, and
 * onResult unboxes the Float and passes it on.
 */
package com.alsato.boost.cpucooler.business.task;

import android.content.Context;

import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.welvelix.common.task.RegisteredAsyncTask;

public final class CpuTemperatureTask extends RegisteredAsyncTask {
    private CpuCoolerManager manager;

    /**
     * Optional, and checked before each callback; it must be set before the task starts for
     * onStarted to reach it.
     */
    public TemperatureListener listener;

    public CpuTemperatureTask(Context context) {
        manager = CpuCoolerManager.getInstance(context);
    }

    public interface TemperatureListener {
        void onStarted();
        void onTemperatureUpdate(float temperature);
    }

    @Override
    protected final void onPrepare() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    protected final Object runTask() {
        return manager.prefs.getCpuTemperature();
    }

    @Override
    protected final void onResult(Object object) {
        Float temperature = (Float) object;
        if (listener != null) {
            listener.onTemperatureUpdate(temperature);
        }
    }
}
