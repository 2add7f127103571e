/*
 * Pairs the cleaning screen with its presenter: startClean takes the processes to stop, then the
 * view gets showCoolingDown when work starts and onCleaned with the released size and count.
 */
package com.alsato.boost.phoneboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.AppProcess;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.Collection;

public interface CleanMemoryContract {

    interface View2 extends BaseView {
        void showCoolingDown();

        void onCleaned(long releasedSize, int releasedCount);

        Context getContext();
    }

    interface Presenter extends BasePresenter<View2> {

        void startClean(Collection<AppProcess> appProcesses);
    }
}
