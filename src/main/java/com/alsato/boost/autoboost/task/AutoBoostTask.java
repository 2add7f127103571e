/*
 * Scans the running processes through PhoneBoostManager and reports the outcome to a
 * ResultListener. runTask asks the manager to scan and hands it cancelSignal, so the scan can poll
 * whether this task was cancelled. onResult unpacks the returned ProcessListResult into its total
 * size, completion flag and item list, and onCancelled forwards cancellation. The listener is a
 * public field that callers set, and each callback does nothing while it is null.
 */
package com.alsato.boost.autoboost.task;

import android.content.Context;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.BoostProgressListener;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.model.ProcessListResult;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.List;

public final class AutoBoostTask extends RegisteredAsyncTask {
    private PhoneBoostManager booster;
    public ResultListener listener;

    public interface ResultListener {

        void onResult(long totalSize, boolean fullScan, List<AppProcess> results);

        void onCancelled();
    }

    /**
     * Adapter given to the scan: isCancelled mirrors this task's cancelled state, and progress
     * reports are ignored because only the final result is forwarded.
     */
    private final BoostProgressListener cancelSignal = new BoostProgressListener() {
        @Override
        public final boolean isCancelled() {
            return AutoBoostTask.this.isCancelled();
        }

        @Override
        public final void onProgress(long memorySize, boolean isComplete, AppProcess process) {
        }
    };

    public AutoBoostTask(Context context) {
        booster = PhoneBoostManager.getInstance(context);
    }

    @Override
    protected final void onCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    protected final Object runTask() {
        return booster.scanRunningProcesses(cancelSignal);
    }

    @Override
    protected final void onResult(Object result) {
        // Cast is sound only because runTask returns the ProcessListResult that
        // scanRunningProcesses produces.
        ProcessListResult processResult = (ProcessListResult) result;
        if (listener != null) {
            listener.onResult(processResult.totalSize, processResult.complete, processResult.items);
        }
    }
}
