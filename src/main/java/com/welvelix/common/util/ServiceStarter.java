/*
 * Process-wide helper that starts a service from the application context, choosing the start
 * method from the platform version and the app's current state. getInstance builds one shared
 * instance on first use; serviceClass must be set on it before startService for the
 * resident-service fallback to work.
 */
package com.welvelix.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ThLogger;

import java.util.Set;

public class ServiceStarter {
    private static final ThLogger logger = ThLogger.forClass(ServiceStarter.class);
    @SuppressLint("StaticFieldLeak")
    private static volatile ServiceStarter instance;
    private Context appContext;
    private ActivityManager activityManager;

    public Class serviceClass;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock lets only one be created. Only the first call's context is used; later
     * context arguments are ignored.
     */
    public static ServiceStarter getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceStarter.class) {
                if (instance == null) {
                    instance = new ServiceStarter(context);
                }
            }
        }
        return instance;
    }

    private ServiceStarter(Context context) {
        // The application context is kept instead of the caller's, so the static instance does not
        // hold an Activity.
        appContext = context.getApplicationContext();
        activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Below API 26 a plain start is used. From 26 on, isForeground asks for a foreground start;
     * otherwise a plain start is made when this app is an enabled notification listener or
     * serviceClass already runs in the foreground, and if neither holds, serviceClass is first
     * started in the foreground with action "action_start_resident_service". Returns false only
     * when serviceClass is null and no earlier case applied.
     */
    public final boolean startService(Intent intent, boolean isForeground) {
        logger.debug("==> startService");
        if(Build.VERSION.SDK_INT < 26) {
            appContext.startService(intent);
            return true;
        }

        if(isForeground) {
            ContextCompat.startForegroundService(appContext, intent);
            return true;
        }

        Set<String> enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(appContext);
        boolean isNotificationServiceEnabled = false;
        for (String s : enabledPackages) {
            // The loop ORs over every entry, so the flag is true when any enabled listener package
            // matches this app's package name.
            isNotificationServiceEnabled |= s.equals(appContext.getPackageName());
        }
        if (isNotificationServiceEnabled) {
            logger.debug("has notification access permission already");
            appContext.startService(intent);
            return true;
        }

        boolean isResidentServiceWorking = false;
        if (serviceClass != null) {
            for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                logger.debug("Running service: " + serviceInfo.service.getClassName());
                // Only foreground services count; a background instance of serviceClass does not
                // pass this check.
                if (serviceInfo.foreground) {
                    if (serviceClass.getName().equals(serviceInfo.service.getClassName())) {
                        isResidentServiceWorking = true;
                        break;
                    }
                }
            }
        }
        if (isResidentServiceWorking) {
            logger.debug("Resident service is currently running");
            appContext.startService(intent);
            return true;
        }

        if (serviceClass != null) {
            logger.debug("Start resident service first");
            ContextCompat.startForegroundService(appContext,
                    new Intent(appContext, serviceClass).setAction("action_start_resident_service")
            );
            appContext.startService(intent);
            return true;
        } else {
            return false;
        }
    }
}
