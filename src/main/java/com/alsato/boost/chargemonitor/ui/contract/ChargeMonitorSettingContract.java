/*
 * Declares the view and presenter interfaces for the charge monitor settings screen: the presenter
 * saves a ringtone URI and can call back the view's onChargeMonitorEnabled.
 */
package com.alsato.boost.chargemonitor.ui.contract;

import android.content.Context;
import android.net.Uri;

import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

public final class ChargeMonitorSettingContract {
    public interface ChargeMonitorSettingView extends BaseView {
        Context getContext();

        void onChargeMonitorEnabled();
    }

    public interface ChargeMonitorSettingPresenterApi extends BasePresenter<ChargeMonitorSettingView> {
        void saveRingtone(Uri uri);
    }
}
