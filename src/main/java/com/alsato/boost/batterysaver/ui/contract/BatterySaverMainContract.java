/*
 * Declares the MVP pair for the battery saver main screen: the presenter starts a scan, and the
 * view is told when it begins and then receives the app list with its preselected subset.
 */
package com.alsato.boost.batterysaver.ui.contract;

import android.content.Context;

import com.alsato.boost.batterysaver.model.AppInfo;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;
import java.util.Set;

public interface BatterySaverMainContract {

    interface View2 extends BaseView {
        void onResult(List<AppInfo> appInfoList, Set<AppInfo> selectedAppInfoSet);
        Context getContext();
        void onScanStart();
    }

    interface Presenter extends BasePresenter<View2> {
        void startScan();
    }
}
