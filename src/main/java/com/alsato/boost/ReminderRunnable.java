/*
 * Checks whether the service class named by the manager's config is among the running services
 * and, if it is not, turns its component off and back on.
 */
package com.alsato.boost;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public final class ReminderRunnable implements Runnable {
    final BoostManager manager;
    final Context context;

    public ReminderRunnable(BoostManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void run() {
        // manager.config must be set before run, otherwise this line throws NullPointerException.
        Class<?> serviceClass = manager.config.getServiceClass();
        ComponentName componentName = new ComponentName(context, serviceClass);

        boolean running = false;
        // Judge whether the service is running.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the state can't be checked, so nothing is toggled.
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(Integer.MAX_VALUE);
        if (serviceInfos != null) {
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                // ComponentName equality compares both package and class name.
                if (serviceInfo.service.equals(componentName)) {
                    running = true;
                    break;
                }
            }
        }
        if (running) {
            BoostManager.logger.debug("Notification listener service is already running");
            return;
        } else {
            BoostManager.logger.warn("Notification listener service is granted but not running, toggle it to activate.");
        }

        // Toggle the listener service to activate it.
        PackageManager pm = context.getPackageManager();
        // Disabling must come first, because the reverse order would leave the component disabled;
        // DONT_KILL_APP keeps the app's process alive across both changes.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
