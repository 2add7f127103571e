package com.alsato.boost.notificationclean.filter.intercept;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import com.welvelix.common.ThLogger;

/**
 * Leads the user to the system notification-access settings, where the app's listener is switched
 * on.
 */
public final class NotificationAccessChecker {
    private static final ThLogger LOG = ThLogger.forClass(NotificationAccessChecker.class);

    /**
     * The request code the caller's onActivityResult waits for.
     */
    public static final int REQUEST_CODE = 101;

    private NotificationAccessChecker() {
    }

    /**
     * Opens the notification-access settings for a result (request 101). Returns false when the
     * device has no such settings screen, so access can't be granted from here.
     */
    public static boolean isAccessGranted(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            LOG.warn("No notification access settings screen");
            return false;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LOG.error("Failed to open notification access settings", e);
            return false;
        }
    }
}
