package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;

/** Test-only: Google Play's side of an in-app update. */
public final class PlayUpdatesForTests {

    private PlayUpdatesForTests() {
    }

    /** Google Play has this version for the app: every manager's update info says so. */
    public static void reportAvailable(int versionCode) {
        StoreAppUpdateManager.available = new AppUpdateInfo(versionCode);
    }

    /** Google Play reports the update's install state to the app. */
    public static void report(AppUpdateManager manager, InstallState state) {
        for (InstallStateUpdatedListener listener : new ArrayList<>(((StoreAppUpdateManager) manager).listeners)) {
            listener.onStateUpdate(state);
        }
    }

    public static int updateFlows(AppUpdateManager manager) {
        return ((StoreAppUpdateManager) manager).updateFlows;
    }

    public static int installRequests(AppUpdateManager manager) {
        return ((StoreAppUpdateManager) manager).installRequests;
    }
}
