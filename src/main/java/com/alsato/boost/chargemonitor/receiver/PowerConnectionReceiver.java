/*
 * Reacts to the system power-connected and power-disconnected broadcasts by starting or ending a
 * charge session on the shared ChargeMonitorManager singleton. On connect it starts monitoring. On
 * disconnect it stops the sampler, stamps the session's end time and battery level, and then
 * finishes the session, so the session can still report how much was charged after unplugging.
 */
package com.alsato.boost.chargemonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.chargemonitor.core.BatteryUtils;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.DebugLog;
import com.welvelix.common.ThLogger;

public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final ThLogger logger = ThLogger.forClass(PowerConnectionReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.debug("PowerConnectionReceiver onReceive: " + action);

        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            ChargeMonitorManager.getInstance(context).startChargeMonitoring();
            DebugLog.log("Power Connect");
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            ChargeMonitorManager manager = ChargeMonitorManager.getInstance(context);
            manager.sampler.stop();
            // The end values are written before finishChargeSession, so the session it finishes
            // carries them; with no session data only the finish call runs.
            if (manager.chargeStatusData != null) {
                manager.chargeStatusData.endTime = System.currentTimeMillis();
                manager.chargeStatusData.endBatteryPercent = BatteryUtils.getBatteryPercent(manager.appContext);
            }
            manager.finishChargeSession();
            DebugLog.log("Power Disconnect");
        } else {
            logger.error("Unknown action");
        }
    }
}
