/*
 * Pairs the scan screen with its presenter, which adds no methods of its own. The view receives
 * partial results through showScanResult, the final list through onScanCompleted, and calls that
 * show or hide the usage access grant row.
 */
package com.alsato.boost.phoneboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.AppProcess;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;

public interface ScanMemoryContract {

    interface View2 extends BaseView {
        void showScanResult(long size, boolean multiSelect, List<AppProcess> processes);

        void onScanCompleted(long size, boolean multiSelect, List<AppProcess> processes);

        Context getContext();

        void showGrantPermission();

        void hideGrantPermission();
    }

    interface Presenter extends BasePresenter<View2> {
    }
}
