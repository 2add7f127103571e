/*
 * Base observer for NotificationMonitorService whose callbacks do nothing by default, so
 * subclasses override only the ones they handle. Each callback receives the listener service as
 * its first argument.
 */
package com.alsato.boost.main.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class NotificationServiceObserver {

    public void onServiceCreated(NotificationListenerService service) {
    }

    public void onNotificationPosted(NotificationListenerService service, StatusBarNotification sbn) {

    }

    public void onListenerConnected(NotificationListenerService service) {

    }

    public void onListenerDisconnected(NotificationListenerService service) {

    }

    public void onServiceDestroyed(NotificationListenerService service) {

    }
}
