/*
 * Declares a view that shows break-in alert data as BreakInAlertDetailAdapter.AlertData, paired
 * with a presenter that adds no methods beyond BasePresenter.
 */
package com.alsato.boost.applock.ui.view2;

import android.content.Context;

import com.alsato.boost.applock.ui.adapter.BreakInAlertDetailAdapter;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

public final class AppLockContract {
    public interface View2 extends BaseView {
        /**
         * Display Alert items
         * @param data
         */
        void showAlerts(BreakInAlertDetailAdapter.AlertData data);

        Context getContext();
    }

    public interface Presenter extends BasePresenter<View2> {
    }
}
