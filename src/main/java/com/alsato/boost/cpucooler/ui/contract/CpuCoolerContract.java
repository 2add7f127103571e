package com.alsato.boost.cpucooler.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface CpuCoolerContract {
    /**
     * Screen side of the cooler. The presenter calls it only while a view is attached.
     */
    interface View2 extends MvpView {
        void showTemperature(float temperature);

        void showCoolingDown();

        void animateTemperatureDrop(float temperature);

        void showTemperatureOk();

        /**
         * Context the presenter uses to load prefs and build the task.
         */
        Context getHostContext();
    }

    interface Presenter extends BasePresenter {
        void startCoolDown();
    }
}
