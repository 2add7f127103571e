package com.alsato.boost.phoneboost;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.phoneboost.business.BoostProgressListener;
import com.alsato.boost.phoneboost.core.PhoneBoostEngine;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.model.ProcessListResult;

import java.util.Collection;
import java.util.List;

/**
 * Phone boost: the running apps, killing them, and the memory they hold.
 */
public class PhoneBoostManager {

    @SuppressLint("StaticFieldLeak")
    private static PhoneBoostManager instance;

    public final PhoneBoostEngine boostManager;
    private final Context appContext;

    private PhoneBoostManager(Context context) {
        appContext = context.getApplicationContext();
        boostManager = new PhoneBoostEngine(context);
    }

    /**
     * One instance for the application (a new application, as in each test, gets its own).
     */
    public static PhoneBoostManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            synchronized (PhoneBoostManager.class) {
                if (instance == null || instance.appContext != context.getApplicationContext()) {
                    instance = new PhoneBoostManager(context);
                }
            }
        }
        return instance;
    }

    public ProcessListResult scanRunningProcesses(BoostProgressListener listener) {
        return boostManager.scan(listener);
    }

    /**
     * Kills the apps; answers the memory freed, in bytes.
     */
    public Long cleanProcesses(Collection<AppProcess> processes) {
        return boostManager.clean(processes);
    }

    public Long calculateTotalSize(List<AppProcess> processes) {
        long total = 0;
        if (processes != null) {
            for (AppProcess process : processes) {
                if (process.memorySize > 0) {
                    total += process.memorySize;
                }
            }
        }
        return total;
    }
}
