/*
 * Process-wide singleton that turns auto-boost on through AutoBoostSettings and decides whether it
 * should run. That holds only when the stored flag is on and BoostManager's config does not list 2
 * among its disabled features. mScanListener takes a finished scan, opens SuggestBoostActivity
 * with its figures, records the open time and clears mScanning.
 */
package com.alsato.boost.autoboost.business;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.BoostManager;
import com.alsato.boost.autoboost.task.AutoBoostTask;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.welvelix.common.ThLogger;

import java.util.List;

public class AutoBoostManager {
    public static final ThLogger LOG = ThLogger.forClass(AutoBoostManager.class);
    @SuppressLint("StaticFieldLeak")
    private static volatile AutoBoostManager sInstance;

    public Context mContext;
    /**
     * Cleared by mScanListener when a result arrives; onCancelled leaves it unchanged.
     */
    public boolean mScanning = false;

    private AutoBoostManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field creates exactly one instance; the first caller's
     * context is used, and only its application context is kept.
     */
    public static AutoBoostManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AutoBoostManager.class) {
                if (sInstance == null) {
                    sInstance = new AutoBoostManager(context);
                }
            }
        }
        return sInstance;
    }

    public final void enableAutoBoost() {
        AutoBoostSettings.setAutoBoostEnabled(mContext, true);
    }

    public final boolean shouldAutoBoost() {
        return AutoBoostSettings.isAutoBoostEnabled(mContext) &&
                !BoostManager.getInstance().config.getDisabledFeatures().contains(2);
    }

    public final AutoBoostTask.ResultListener mScanListener = new AutoBoostTask.ResultListener() {
        @Override
        public void onResult(long memoryToFree, boolean isAppMode, List<AppProcess> appProcesses) {
            LOG.debug("==> onScanComplete, memoryToFree: " + memoryToFree + ", isAppMode: " + isAppMode);
            SuggestBoostActivity.start(mContext, memoryToFree, isAppMode, appProcesses);
            // Wall-clock milliseconds, read back through getLastOpenAutoBoostTime.
            AutoBoostSettings.setLastOpenAutoBoostTime(mContext, System.currentTimeMillis());
            mScanning = false;
        }

        @Override
        public void onCancelled() {
            LOG.debug("==> onScanStart");

        }
    };
}
