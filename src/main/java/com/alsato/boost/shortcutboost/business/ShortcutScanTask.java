package com.alsato.boost.shortcutboost.business;

import android.content.Context;
import androidx.core.util.Pair;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.BoostProgressListener;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.model.ProcessListResult;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.List;

/**
 * Background task that scans running processes, cleans them through PhoneBoostManager and reports
 * the cleaned size and app count to a ScanCallback. runTask returns both values as a Pair and
 * keeps whether the scan completed in succeeded, which onResult reads back.
 */
public final class ShortcutScanTask extends RegisteredAsyncTask {

    private PhoneBoostManager boostManager;

    /**
     * Set this before execution. The start and the result are dropped while it is null.
     */
    public ScanCallback listener;

    private boolean succeeded;

    /**
     * Ignores per-process progress and only lets the scan ask whether this task has been
     * cancelled.
     */
    private final BoostProgressListener progressListener = new BoostProgressListener() {
        @Override
        public void onProgress(long totalAppCacheSize, boolean ignored, AppProcess process) {
        }

        @Override
        public boolean isCancelled() {
            return ShortcutScanTask.this.isCancelled();
        }
    };

    public ShortcutScanTask(Context context) {
        boostManager = PhoneBoostManager.getInstance(context);
    }

    @Override
    protected Object runTask() {
        ProcessListResult result = boostManager.scanRunningProcesses(progressListener);
        // Stored for onResult, which receives only the Pair.
        succeeded = result.complete;
        List<AppProcess> runningAppList = result.items;
        Long totalCacheSize = boostManager.cleanProcesses(runningAppList);
        // The list may be null, and the count then stays 0.
        int runningAppCount = 0;
        if (runningAppList != null) {
            runningAppCount = runningAppList.size();
        }
        return new Pair<>(totalCacheSize, runningAppCount);
    }

    @Override
    protected void onPrepare() {
        if (listener != null) {
            listener.onCleanStart();
        }
    }

    @Override
    protected void onResult(Object data) {
        Pair<Long, Integer> suggestions = (Pair<Long, Integer>) data;
        if (listener != null) {
            long promoteSize = 0;
            // Null parts become 0; e.g. a null size with 3 apps reports (succeeded, 0, 3).
            if (suggestions.first != null) {
                promoteSize = suggestions.first;
            }
            int appCount = 0;
            if (suggestions.second != null) {
                appCount = suggestions.second;
            }
            listener.onScanFinished(succeeded, promoteSize, appCount);
        }
    }

    public interface ScanCallback {
        void onCleanStart();

        void onScanFinished(boolean succeeded, long totalSize, int appCount);
    }
}
