/*
 * Runs a CleanTask over the processes a view passes to startClean and relays the task's callbacks
 * back to that view. The task's start becomes showCoolingDown. Each progress report first stores
 * the current time as the boost time and then calls onCleaned. Dropping the view detaches the
 * listener before cancelling the task, so no callback reaches a view that is gone.
 */
package com.alsato.boost.phoneboost.ui.presenter;

import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.phoneboost.task.CleanTask;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.Collection;

public class CleanMemoryPresenter extends AbstractPresenter<CleanMemoryContract.View2>
        implements CleanMemoryContract.Presenter {

    private static final ThLogger LOG = ThLogger.forClass(CleanMemoryPresenter.class);

    private CleanTask cleanTask;

    private final CleanTask.CleanListener taskListener = new CleanTask.CleanListener() {

        @Override
        public void onStart() {
            LOG.debug("==> onCoolingStart");
            CleanMemoryContract.View2 view = CleanMemoryPresenter.this.view;
            // Callbacks can arrive after the view is detached; each one returns early rather than
            // touching a null view.
            if (view == null) {
                return;
            }

            view.showCoolingDown();
        }

        @Override
        public void onProgress(long size, int count) {
            CleanMemoryContract.View2 view = CleanMemoryPresenter.this.view;
            if (view == null) {
                return;
            }

            BoostTimeStore.saveBoostTime(view.getContext(), System.currentTimeMillis());
            view.onCleaned(size, count);
        }
    };

    @Override
    protected final void onDropView() {
        if (cleanTask != null) {
            cleanTask.listener = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }
    }

    @Override
    public void startClean(Collection<AppProcess> appProcesses) {
        // Without an attached view there is no context for the task, so the call does nothing.
        CleanMemoryContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        cleanTask = new CleanTask(view.getContext(), appProcesses);
        cleanTask.listener = taskListener;
        AsyncTaskUtils.execute(cleanTask);
    }
}
