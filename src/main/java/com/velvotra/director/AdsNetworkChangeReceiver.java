/*
 * Reacts to connectivity-change broadcasts by looking up the active network and logging whether it
 * is available. A connected or connecting network also writes the ads director's error log saying
 * a refresh of ad unit ids was cancelled. Any other broadcast action is logged as unknown.
 */
package com.velvotra.director;

import adsdirector.AdsDirector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvelix.common.ThLogger;

public class AdsNetworkChangeReceiver extends BroadcastReceiver {
    public static final ThLogger logger = ThLogger.getLogger("AdsNetworkChangeReceiver");

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action also falls through to the unknown-action log at the end.
        if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo activeNetworkInfo;
            if (connectivityManager != null) {
                // Without network-state permission this lookup throws SecurityException, which is
                // logged and handled as no active network.
                try {
                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                } catch (SecurityException e) {
                    logger.error(null, e);
                    activeNetworkInfo = null;
                }
            } else {
                activeNetworkInfo = null;
            }
            if (activeNetworkInfo == null) {
                logger.debug("ActiveNetwork info is null, Network Is Not Available");
                return;
            }
            // A network that is still connecting counts as available, not only a fully connected
            // one.
            if (activeNetworkInfo.isConnectedOrConnecting()) {
                logger.debug("Network Available");
                AdsDirector.logger.error("refreshAdUnitIds, sInitMediation is null, cancel refresh", null);
            } else {
                logger.debug("Network Is Not Connected");
            }
            return;
        }
        logger.error("Unknown action: " + action, null);
    }
}
