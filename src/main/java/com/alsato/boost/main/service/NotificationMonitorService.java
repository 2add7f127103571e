/*
 * Notification listener that passes its lifecycle and posted notifications on to a list of
 * observers, holding one NotificationCleanListenerService created in onCreate. The connect, post,
 * disconnect and destroy callbacks each loop over the list in insertion order. On connect the
 * superclass runs first. On disconnect and destroy the observers run before the superclass method.
 */
package com.alsato.boost.main.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.service.NotificationCleanListenerService;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.List;

public class NotificationMonitorService extends NotificationListenerService {
    private static final ThLogger logger = ThLogger.forClass(NotificationMonitorService.class);

    private List<NotificationServiceObserver> observers;

    @Override
    public void onCreate() {
        super.onCreate();

        // Adding another observer to this list is enough for it to receive every callback that is
        // passed on below.
        observers = new ArrayList<>();
        observers.add(new NotificationCleanListenerService());

        for (NotificationServiceObserver observer : observers) {
            observer.onServiceCreated(this);
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();

        for (NotificationServiceObserver observer : observers) {
            observer.onListenerConnected(this);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        for (NotificationServiceObserver observer : observers) {
            // The same sbn goes to each observer in turn. An exception from one observer ends the
            // loop, so the observers after it never see that notification.
            observer.onNotificationPosted(this, sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        for (NotificationServiceObserver observer : observers) {
        }
    }

    @Override
    public void onListenerDisconnected() {
        for (NotificationServiceObserver observer : observers) {
            observer.onListenerDisconnected(this);
        }

        super.onListenerDisconnected();
    }

    @Override
    public void onDestroy() {
        for (NotificationServiceObserver observer : observers) {
            observer.onServiceDestroyed(this);
        }

        super.onDestroy();
    }

}
