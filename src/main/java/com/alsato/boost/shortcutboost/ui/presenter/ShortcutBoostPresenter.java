/*
 * Drives the one-tap clean. startClean first asks the boost manager whether boosting is needed; if
 * so, it launches a ShortcutScanTask whose callbacks are forwarded to the view. Each callback
 * re-reads the view and drops the event when it is null. Only one task is kept at a time: starting
 * again, or destroying the presenter, detaches and cancels the current one. A finished scan saves
 * the boost time before the view receives the results.
 */
package com.alsato.boost.shortcutboost.ui.presenter;

import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.shortcutboost.business.ShortcutScanTask;
import com.alsato.boost.shortcutboost.ui.contract.ShortcutBoostContract;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

public class ShortcutBoostPresenter extends AbstractPresenter<ShortcutBoostContract.ShortcutBoostViewContract>
        implements ShortcutBoostContract.ShortcutBoostPresenterContract
{
    private static final ThLogger LOG = ThLogger.forClass(ShortcutBoostPresenter.class);

    /**
     * The running task, if any. Its listener is cleared before cancellation so a cancelled task
     * can no longer report back.
     */
    private ShortcutScanTask mCleanTask;

    @Override
    protected void onDestroy()
    {
        if (mCleanTask != null) {
            mCleanTask.listener = null;
            mCleanTask.cancel(true);
            mCleanTask = null;
        }
    }

    @Override
    public void startClean()
    {
        ShortcutBoostContract.ShortcutBoostViewContract view = ShortcutBoostPresenter.this.view;
        if (view == null) {
            return;
        }

        PhoneBoostManager phoneBoostManager = PhoneBoostManager.getInstance(view.getContext());
        // When no boost is needed, the view shows the healthy state and no task is created.
        if (!phoneBoostManager.boostManager.needBoost()) {
            view.showAlreadyHealthy();
            return;
        }

        // Detaches the old listener before cancelling, so late callbacks from the old task cannot
        // overwrite the new run's results.
        if (mCleanTask != null) {
            mCleanTask.listener = null;
            mCleanTask.cancel(true);
        }
        mCleanTask = new ShortcutScanTask(view.getContext());
        mCleanTask.listener = mCleanListener;
        AsyncTaskUtils.execute(mCleanTask);
    }

    private final ShortcutScanTask.ScanCallback mCleanListener = new ShortcutScanTask.ScanCallback()
    {
        @Override
        public void onCleanStart()
        {
            LOG.debug("==> onCleanStart");
            ShortcutBoostContract.ShortcutBoostViewContract view = ShortcutBoostPresenter.this.view;
            if (view == null) {
                return;
            }
            view.startBoostAnimation();
        }

        @Override
        public void onScanFinished(boolean showAppCount, long freedSize, int appCount)
        {
            ShortcutBoostContract.ShortcutBoostViewContract view = ShortcutBoostPresenter.this.view;
            if (view == null) {
                return;
            }

            // The current time is saved as the boost time only when a view is still attached to
            // receive the result.
            BoostTimeStore.saveBoostTime(view.getContext(), System.currentTimeMillis());

            view.setCleanResult(showAppCount, freedSize, appCount);
        }
    };
}
