/*
 * Runs an app-list scan in the background and forwards its start and result to the attached view.
 * startScan builds a loader from the view's context, hooks the shared callback and executes it
 * through AsyncTaskUtils. Both callbacks re-read the view field when they fire, so a view detached
 * during the scan is skipped without error.
 */
package com.alsato.boost.batterysaver.ui.presenter;

import com.alsato.boost.batterysaver.core.AppListLoader;
import com.alsato.boost.batterysaver.model.AppInfo;
import com.alsato.boost.batterysaver.ui.contract.BatterySaverMainContract;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.List;
import java.util.Set;

public class BatterySaverMainPresenter extends AbstractPresenter<BatterySaverMainContract.View2> implements BatterySaverMainContract.Presenter {

    @Override
    public final void startScan() {
        BatterySaverMainContract.View2 view = this.view;
        // Without a view there is no context to load with, so no scan starts.
        if (view == null) {
            return;
        }
        AppListLoader loader = new AppListLoader(view.getContext());
        loader.listener = scanCallback;
        AsyncTaskUtils.execute(loader, new Void[0]);
    }

    /**
     * One callback instance serves every scan; it keeps no per-scan state.
     */
    private final AppListLoader.Callback scanCallback = new AppListLoader.Callback() {
        @Override
        public final void onStart() {
            BatterySaverMainContract.View2 view = BatterySaverMainPresenter.this.view;
            if (view == null) {
                return;
            }
            view.onScanStart();
        }
        @Override
        public final void onResult(List<AppInfo> appInfoList, Set<AppInfo> selectedAppInfoSet) {
            BatterySaverMainContract.View2 view = BatterySaverMainPresenter.this.view;
            if (view == null) {
                return;
            }
            view.onResult(appInfoList, selectedAppInfoSet);
        }
    };
}
