/*
 * Defines the pair of roles for the auto-boost screen: a presenter that starts boosting a
 * collection of processes, and a view that receives scan start and progress events and supplies a
 * Context.
 */
package com.alsato.boost.autoboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.AppProcess;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.Collection;

public interface AutoBoostContract
{
    interface ScanPresenter extends BasePresenter<ScanView>
    {

        void startBoosting(Collection<AppProcess> appsGroupByAppName);

    }

    interface ScanView extends BaseView
    {

        void onScanStarted();

        /**
         * currentSize and processedNum are passed through unchanged from the clean task's progress
         * callback by the presenter.
         */
        void onScanProgress(long currentSize, int processedNum);

        Context getContext();
    }
}
