/*
 * Runs when a consent (UMP) update started from the debug screen finishes. It shows a short toast,
 * then rebuilds the diagnostic list so the consent summary and TC string rows show the new state.
 */
package com.velvotra.director;

import android.widget.Toast;

import com.welvelix.common.ThLogger;

import ump.UmpCallback;

public final class UmpCompleteCallback implements UmpCallback {
    public final AdsDebugActivity activity;

    public UmpCompleteCallback(AdsDebugActivity adsDebugActivity) {
        this.activity = adsDebugActivity;
    }

    @Override
    public final void onComplete() {
        AdsDebugActivity adsDebugActivity = this.activity;
        Toast.makeText(adsDebugActivity, "Update UMP complete", 0).show();
        ThLogger logger = AdsDebugActivity.logger;
        adsDebugActivity.buildDiagnosticItems();
    }
}
