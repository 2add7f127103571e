/*
 * Runs a CleanTask over a given set of processes in the background and relays its start and
 * progress callbacks to the attached scan view. Each callback reads the view afresh and returns
 * when it is null, so events that arrive after the view is dropped are ignored. Dropping the view
 * also detaches the listener from the running task and cancels it.
 */
package com.alsato.boost.autoboost.ui.presenter;

import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.phoneboost.task.CleanTask;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.Collection;

public class AutoBoostPresenter extends AbstractPresenter<AutoBoostContract.ScanView> implements
        AutoBoostContract.ScanPresenter
{
    private static final ThLogger LOG = ThLogger.forClass(AutoBoostPresenter.class);

    private CleanTask scanTask;

    /**
     * One listener instance is shared by every task this presenter starts, since it holds no
     * per-task state.
     */
    private final CleanTask.CleanListener scanListener = new CleanTask.CleanListener()
    {

        @Override
        public final void onStart()
        {
            LOG.debug("==> onFindStart");

            AutoBoostContract.ScanView scanView = AutoBoostPresenter.this.view;
            if (scanView == null) return;

            scanView.onScanStarted();
        }

        @Override
        public final void onProgress(long currentSize, int processedAppCount)
        {
            AutoBoostContract.ScanView scanView = AutoBoostPresenter.this.view;
            if (scanView == null) return;

            scanView.onScanProgress(currentSize, processedAppCount);
        }
    };

    @Override
    public final void startBoosting(Collection<AppProcess> processes)
    {
        AutoBoostContract.ScanView scanView = view;
        // Without a view there is no Context to build the task from, so nothing starts.
        if (scanView == null) return;

        scanTask = new CleanTask(scanView.getContext(), processes);
        scanTask.listener = scanListener;
        AsyncTaskUtils.execute(scanTask, new Void[0]);
    }

    @Override
    protected final void onDropView()
    {
        if (scanTask != null)
        {
            // The listener is cleared before cancel(true) so that any callback the task still
            // delivers cannot reach the presenter.
            scanTask.listener = null;
            scanTask.cancel(true);
            scanTask = null;
        }
    }
}
