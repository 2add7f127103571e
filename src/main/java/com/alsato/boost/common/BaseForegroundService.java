/*
 * Makes a service supplied by the subclass and this service foreground under the same notification
 * id. It then removes this service's foreground state along with the notification and stops
 * itself. Subclasses provide the target service and the id.
 */
package com.alsato.boost.common;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseForegroundService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Service service = getService();
        if (service == null) {
            // 2 is START_NOT_STICKY, so the system does not recreate this service after it stops
            // or is killed.
            return 2;
        }
        // Both services share one notification id; stopping this one removes the notification
        startForegroundNotification(service, getNotificationId());
        startForegroundNotification(this, getNotificationId());
        stopForeground(true);
        stopSelf();
        return 2;
    }

    protected abstract Service getService();

    protected abstract int getNotificationId();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static void startForegroundNotification(Service service, int notificationId) {
        // Each call builds a Notification with no content set.
        service.startForeground(notificationId, new Notification.Builder(service).build());
    }
}
