// Stand-in for the Play Store's side of Play Core in-app updates: keeps the install-state listeners and the install requests.
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * With no Play Store here, an update flow starts and downloads nothing by itself: install states
 * reach the listeners only when the store reports them. Completing an update is counted as an
 * install request.
 */
final class StoreAppUpdateManager implements AppUpdateManager {
    final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    int installRequests;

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
        return appUpdateInfo != null;
    }
}
