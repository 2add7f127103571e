/*
 * Starts a ScanTask when the presenter starts and forwards its results to the scan view: progress
 * updates go to showScanResult and the finished list goes to onScanCompleted. After a finish it
 * also sets the grant row. The row is shown on Android 8.0 (API 26) and later when usage access is
 * not granted, and hidden otherwise. Stopping detaches the listener and cancels the task, so each
 * stop and start pair runs a fresh scan.
 */
package com.alsato.boost.phoneboost.ui.presenter;

import android.os.Build;

import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.phoneboost.task.ScanTask;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.ui.contract.ScanMemoryContract;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.List;

public class ScanMemoryPresenter extends AbstractPresenter<ScanMemoryContract.View2>
        implements ScanMemoryContract.Presenter {

    private static final ThLogger LOG = ThLogger.forClass(ScanMemoryPresenter.class);

    private ScanTask scanTask;

    private final ScanTask.ScanCallback taskListener = new ScanTask.ScanCallback() {

        @Override
        public void onStart() {
            LOG.debug("==> onScanStart");
        }

        @Override
        public void onProgress(long size, boolean multiSelect, List<AppProcess> processes) {
            ScanMemoryContract.View2 view = ScanMemoryPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showScanResult(size, multiSelect, processes);
        }

        @Override
        public void onFinished(long size, boolean multiSelect, List<AppProcess> processes) {
            ScanMemoryContract.View2 view = ScanMemoryPresenter.this.view;
            if (view == null) {
                return;
            }

            // The completion call comes first and may finish the activity for an empty list; the
            // grant-row update still runs against that view afterwards.
            view.onScanCompleted(size, multiSelect, processes);

            if(((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !PermissionGuideUtils.isUsageGranted(view.getContext()))){
                view.showGrantPermission();
            }else
                view.hideGrantPermission();
        }
    };

    @Override
    protected final void onStop() {
        if (scanTask != null) {
            scanTask.listener = null;
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    @Override
    protected final void onStart() {
        ScanMemoryContract.View2 view = this.view;
        // No attached view means no context for the task, so the scan is not started.
        if (view == null) {
            return;
        }

        scanTask = new ScanTask(view.getContext());
        scanTask.listener = taskListener;
        AsyncTaskUtils.execute(scanTask);
    }
}
