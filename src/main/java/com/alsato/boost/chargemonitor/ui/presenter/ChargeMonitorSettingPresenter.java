package com.alsato.boost.chargemonitor.ui.presenter;

import android.net.Uri;

import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.contract.ChargeMonitorSettingContract.ChargeMonitorSettingPresenterApi;
import com.alsato.boost.chargemonitor.ui.contract.ChargeMonitorSettingContract.ChargeMonitorSettingView;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

public class ChargeMonitorSettingPresenter extends AbstractPresenter<ChargeMonitorSettingView>
        implements ChargeMonitorSettingPresenterApi {

    @Override
    public final void saveRingtone(Uri uri) {
        ChargeMonitorSettingView view = this.view;
        // A detached view or a null URI leaves the stored setting unchanged.
        if (view == null || uri == null) {
            return;
        }
        ChargeMonitorPrefs.setOverchargeRingtoneUri(ChargeMonitorManager.getInstance(view.getContext()).appContext, uri);
        // Choosing no ringtone turns vibration on so the alert is still noticeable
        if (uri.toString().equals("content://none") && !ChargeMonitorPrefs.isOverchargeVibrateEnabled(ChargeMonitorManager.getInstance(view.getContext()).appContext)) {
            ChargeMonitorManager.getInstance(view.getContext()).setVibrateEnabled(true);
            // Called only in the case of no ringtone with vibration off, so the view can show the
            // changed vibrate setting.
            view.onChargeMonitorEnabled();
        }
    }
}
