// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core in-app updates).
package com.google.android.play.core.appupdate;

/** The store's word that an update of this app is available; the app only hands it back. */
public final class AppUpdateInfo {
    final int availableVersionCode;

    AppUpdateInfo(int availableVersionCode) {
        this.availableVersionCode = availableVersionCode;
    }

    /** UPDATE_AVAILABLE (2) when the store has a version to offer, else UPDATE_NOT_AVAILABLE (1). */
    public int updateAvailability() {
        return availableVersionCode > 0 ? 2 : 1;
    }
}
