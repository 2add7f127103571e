/*
 * Scans running processes through PhoneBoostManager and streams each app it finds to an optional
 * ScanCallback as a growing list sorted by memory size, largest first. runTask hands
 * progressCallback to the manager. Each onProgress call inserts the new item into a fresh copy of
 * apps, stores that copy, and publishes it wrapped in a ScanProgress, which onProgressUpdate
 * unpacks for the listener. The manager's returned ProcessListResult supplies the onFinished
 * arguments, and the manager can poll isCancelled to stop early.
 */
package com.alsato.boost.phoneboost.task;

import android.content.Context;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.BoostProgressListener;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.model.ProcessListResult;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.ArrayList;
import java.util.List;

public final class ScanTask extends RegisteredAsyncTask {

    public ScanCallback listener;

    private PhoneBoostManager processManager;
    /**
     * Reads and replaces apps, which the constructor fills before runTask can hand this callback
     * to the manager.
     */
    private final BoostProgressListener progressCallback = new BoostProgressListener() {

        @Override
        public final void onProgress(long totalSize, boolean complete, AppProcess recentItem) {
            // Builds a new list instead of inserting into apps, since apps is handed to the
            // listener and replaced here once the new list is built.
            List<AppProcess> copy = new ArrayList<>(apps.size() + 1);
            copy.addAll(apps);

            // Keep the list ordered by memory size, largest first
            int index = 0;
            for (AppProcess item : copy) {
                // Strict less-than places a new item after any item of equal size; for sizes 500,
                // 200, a new item of 200 lands at index 2.
                if (item.memorySize < recentItem.memorySize) {
                    break;
                } else {
                    index++;
                }
            }

            copy.add(index, recentItem);
            apps = copy;

            ScanProgress progress = new ScanProgress();
            progress.totalSize = totalSize;
            progress.apps = copy;
            progress.complete = complete;
            publishProgress(progress);
        }

        @Override
        public final boolean isCancelled() {
            // Forwards the task's own cancellation state so the scan can stop once the task is
            // cancelled.
            return ScanTask.this.isCancelled();
        }
    };

    private List<AppProcess> apps;

    public ScanTask(Context context) {
        processManager = PhoneBoostManager.getInstance(context);
        apps = new ArrayList<>();
    }

    @Override
    protected final void onPrepare() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected final void onResult(Object t) {
        ProcessListResult result = (ProcessListResult) t;
        if (listener != null) {
            // The final list comes from the manager's result, not from the apps list built during
            // progress.
            listener.onFinished(result.totalSize, result.complete, result.items);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        ScanProgress progress = (ScanProgress) values[0];
        if (listener != null) {
            listener.onProgress(progress.totalSize, progress.complete, progress.apps);
        }
    }

    @Override
    protected final Object runTask() {
        return processManager.scanRunningProcesses(progressCallback);
    }

    final class ScanProgress {
        long totalSize;
        List<AppProcess> apps;
        boolean complete;
    }

    public interface ScanCallback {
        void onStart();

        void onProgress(long totalSize, boolean complete, List<AppProcess> items);

        void onFinished(long totalSize, boolean complete, List<AppProcess> items);
    }
}
