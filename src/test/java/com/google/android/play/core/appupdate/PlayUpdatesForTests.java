package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;

/** Test-only: Google Play's side of an in-app update. */
public final class PlayUpdatesForTests {

    private PlayUpdatesForTests() {
    }

    public static AppUpdateInfo updateAvailable(int versionCode) {
        return new AppUpdateInfo(versionCode);
    }

    /** Google Play reports the update's install state to the app. */
    public static void report(AppUpdateManager manager, InstallState state) {
        for (InstallStateUpdatedListener listener : new ArrayList<>(((StoreAppUpdateManager) manager).listeners)) {
            listener.onStateUpdate(state);
        }
    }

    public static int installRequests(AppUpdateManager manager) {
        return ((StoreAppUpdateManager) manager).installRequests;
    }
}
