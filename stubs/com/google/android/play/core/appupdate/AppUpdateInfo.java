// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core in-app updates).
package com.google.android.play.core.appupdate;

/** The store's word that an update of this app is available; the app only hands it back. */
public final class AppUpdateInfo {
    final int availableVersionCode;

    AppUpdateInfo(int availableVersionCode) {
        this.availableVersionCode = availableVersionCode;
    }
}
