/*
 * Defines the MVP pair for the cool-down screen. The presenter exposes only startCoolDown and
 * drives the view through View2's temperature display, cooling animation, drop animation and OK
 * state, with getContext giving it access to preferences.
 */
package com.alsato.boost.cpucooler.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

public interface CpuCoolerContract {
    interface View2 extends BaseView {
        void showTemperature(float temperature);

        void showCoolingDown();

        void animateTemperatureDrop(float temperature);

        void showTemperatureOk();

        Context getContext();
    }

    interface Presenter extends BasePresenter<View2> {
        void startCoolDown();
    }
}
