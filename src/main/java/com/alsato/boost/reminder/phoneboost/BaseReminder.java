/*
 * Shared logic for the optimization reminders: a time gate, plus posting and cancelling a custom
 * notification. shouldRemind compares the current time with getLastRemindTime against
 * getMinRemindInterval. remind asks the subclass for content; if it gets some, it posts a
 * RemoteViews notification that opens the configured entry activity with the content's action,
 * then stores the time through setLastRemindTime. Subclasses supply the stored time, the content
 * and the notification id, and callers check shouldRemind before remind, because remind does not
 * check it.
 */
package com.alsato.boost.reminder.phoneboost;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;

import com.alsato.boost.BoostManager;
import com.alsato.boost.res.R;
import com.alsato.boost.reminder.model.ReminderContent;

public abstract class BaseReminder implements Reminder {

    Context context;
    private int remindId;

    public BaseReminder(Context context, int remindId) {
        this.remindId = remindId;
        this.context = context.getApplicationContext();
    }

    /**
     * Two days, 172,800,000 ms; a subclass may override it, and any value of zero or less turns
     * the reminder off.
     */
    protected long getMinRemindInterval() {
        return 2 * 24 * 60 * 60 * 1000; // 2 days by default
    }

    @Override
    public boolean shouldRemind() {
        long minRemindInterval = getMinRemindInterval();
        if (minRemindInterval <= 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long lastRemindTime = getLastRemindTime();
        // A stored time later than now, for example after the clock was set back, also allows a
        // reminder. Example: with the 2-day interval, a reminder 49 h ago passes because 49 h is
        // more than 48 h, but one exactly 48 h ago does not.
        return currentTime < lastRemindTime || currentTime - lastRemindTime > minRemindInterval;
    }

    @Override
    public boolean remind() {
        boolean result = false;
        ReminderContent content = buildNotificationContent();
        if (content != null) {
            int notificationId = getNotificationId();
            // Android 8 and later need a channel; the call runs on every post, and creating a
            // channel whose id already exists does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager channelManager = (NotificationManager) context.getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (channelManager != null) {
                    channelManager.createNotificationChannel(new NotificationChannel("optimization_reminder",
                            context.getString(R.string.channel_name_optimize_reminder),
                            NotificationManager.IMPORTANCE_LOW));
                }
            }
            RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(),
                    R.layout.notification_reminder);
            Intent intent = new Intent(context.getApplicationContext(),
                    BoostManager.getInstance().config.getEnterActivityClass());
            intent.setAction(content.actionId);
            intent.putExtra("source", "notification");
            // With request code 0 and FLAG_UPDATE_CURRENT, a later reminder with the same action
            // reuses the PendingIntent and replaces its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),
                    "optimization_reminder");
            remoteViews.setTextViewText(R.id.tv_title, content.title);
            remoteViews.setTextViewText(R.id.tv_content, content.description);
            remoteViews.setImageViewResource(R.id.iv_logo, content.iconResId);
            remoteViews.setTextViewText(R.id.btn_action, content.buttonText);
            builder.setContent(remoteViews);
            // The NotificationCompat setters return the same builder, so these chained locals all
            // configure the single builder built below.
            NotificationCompat.Builder smallIconBuilder = builder.setSmallIcon(content.smallIconResId);
            smallIconBuilder.setContentIntent(contentIntent);
            NotificationCompat.Builder timedBuilder = smallIconBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
            timedBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            timedBuilder.setWhen(System.currentTimeMillis());
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Posting with the subclass's fixed id replaces any earlier notification from the
                // same reminder.
                notificationManager.notify(notificationId, builder.build());
                result = true;
            }
        }
        // The time is stored only when a notification was posted, so null content or a missing
        // NotificationManager leaves the gate open for the next check.
        if (result) {
            setLastRemindTime(System.currentTimeMillis());
        }
        return result;
    }

    @Override
    public final void cancel() {
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels by the same fixed id that remind uses, so it works from a fresh instance
            // such as the one ReminderManager creates.
            notificationManager.cancel(getNotificationId());
        }
    }

    public abstract long getLastRemindTime();
    public abstract ReminderContent buildNotificationContent();
    public abstract int getNotificationId();
}
