// Stand-in for the Play Store's side of Play Core in-app updates: keeps the install-state listeners and the install requests.
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * With no Play Store here, no update is available unless the store reports one, and an update
 * flow starts and downloads nothing by itself: install states reach the listeners only when the
 * store reports them. Started flows are counted; completing an update is counted as an install
 * request.
 */
final class StoreAppUpdateManager implements AppUpdateManager {
    static AppUpdateInfo available = new AppUpdateInfo(0);
    final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    int updateFlows;
    int installRequests;

    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Task.forResult(available);
    }

    @Override
    public Task<Void> completeUpdate() {
        installRequests++;
        return Task.forResult(null);
    }

    @Override
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        updateFlows++;
        return appUpdateInfo != null;
    }
}
