/*
 * Watches posted and already-active status-bar notifications through a wrapped
 * NotificationListenerService. It stores the ones NotificationInterceptor selects, cancels them
 * from the shade, and keeps an ongoing foreground notification showing the stored count and up to
 * three app icons. Work enters on the calling thread and goes to a worker HandlerThread, which
 * stores notifications and recomputes the summary. It then reaches the main-thread handler, which
 * cancels the originals and rebuilds the foreground notification from that summary. The two
 * handlers share the message codes and the summary field, and EventBus events for enabling,
 * disabling and finished cleans trigger refreshes, reloads or removal. onServiceCreated must run
 * before any other callback because it sets up the handlers and the wrapped service.
 */
package com.alsato.boost.notificationclean.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alsato.boost.BoostManager;
import com.alsato.boost.resource.R;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.main.service.NotificationServiceObserver;
import com.alsato.boost.notificationclean.event.NotificationCleanAllCompleteEvent;
import com.alsato.boost.notificationclean.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.event.NotificationCleanDisabledEvent;
import com.alsato.boost.notificationclean.event.NotificationCleanEnabledEvent;
import com.alsato.boost.notificationclean.event.NotificationInterceptedEvent;
import com.alsato.boost.notificationclean.filter.NotificationCleanHelper;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.filter.intercept.NotificationInterceptor;
import com.alsato.boost.notificationclean.model.JunkNotificationInfo;
import com.alsato.boost.notificationclean.model.NotificationGroupInfo;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationCleanListenerService extends NotificationServiceObserver
{
    private static final ThLogger logger = ThLogger.forClass(NotificationCleanListenerService.class);

    /**
     * Count from the last applied summary; static, so every instance shares it, and it is reset to
     * 0 whenever a service is created. onNotificationPosted stops forwarding new posts once it
     * reaches 500.
     */
    private static int junkCount;

    /**
     * Wrapped platform service, set in onServiceCreated; every handler and helper call goes
     * through it.
     */
    private NotificationListenerService listenerService;
    /**
     * Latest summary, written on the worker thread before it messages the main thread and read
     * there by updateForegroundNotification; null until the first refresh, post or reload is
     * handled.
     */
    private NotificationGroupInfo summary;
    private List<JunkNotificationInfo> junkNotifications;
    /**
     * Runs workerCallback on a dedicated HandlerThread, so storing and summarising happen off the
     * main thread.
     */
    private Handler workerHandler;
    /**
     * Runs uiCallback on the main looper; cancelling notifications and calling startForeground
     * happen here.
     */
    private Handler uiHandler;
    private RemoteViews remoteViews;

    /**
     * Holds the pendingIntents map that receives the content intents of stored notifications.
     */
    private NotificationCleanManager configManager;

    @Override
    public void onServiceCreated(NotificationListenerService service)
    {
        super.onServiceCreated(service);

        listenerService = service;

        logger.debug("==> onCreate");
        // This thread ends only when onServiceDestroyed quits the looper behind workerHandler.
        HandlerThread thread = new HandlerThread("WorkerThread");
        thread.start();
        workerHandler = new Handler(thread.getLooper(), workerCallback);
        uiHandler = new Handler(Looper.getMainLooper(), uiCallback);

        junkNotifications = new ArrayList<>();
        junkCount = 0;
        // Initial views; updateForegroundNotification replaces them on each rebuild.
        remoteViews = new RemoteViews(listenerService.getPackageName(), R.layout.service_notification_clean);
        configManager = NotificationCleanManager.getInstance(listenerService);

        // From Android O a notification needs an existing channel, so the channel used by
        // updateForegroundNotification is created here with sound and vibration off. Its id must
        // match the one given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) listenerService.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null)
            {

                NotificationChannel channel = new NotificationChannel("notification_clean",
                        service.getString(R.string.channel_name_notification_clean),
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Before Lollipop the platform has no connected callback, so a background thread polls
        // getActiveNotifications until it stops throwing, then runs handleListenerReady on the
        // main thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // do some delayed queries of active notifications to check whether the listener service is ready
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // wait at most 2 seconds (4 tries, 500 ms apart)
                    boolean isReady = false;
                    for (int i = 0; i < 4; i++)
                    {
                        try
                        {
                            // An interrupt only ends this sleep early; the loop still tries the
                            // query and carries on.
                            Thread.sleep(500);
                        } catch (InterruptedException e)
                        {
                            logger.error(e);
                        }

                        try
                        {
                            // The result is ignored; the call only tests whether the listener can
                            // be used yet.
                            listenerService.getActiveNotifications();
                            isReady = true;
                            break;
                        } catch (Exception e)
                        {
                            logger.warn("Failed to get active notifications in 4.4");
                        }
                    }

                    if (isReady)
                    {
                        // Posting to the main handler makes handleListenerReady run on the same
                        // thread as in the connected-callback path.
                        uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                handleListenerReady(service);
                            }
                        });
                    } else
                    {
                        logger.warn("Waited too long for notification listener ready in 4.4");
                    }
                }
            }).start();
        }
    }

    /**
     * Runs once the listener is usable, either from onListenerConnected or from the polling thread
     * before Lollipop. EventBus events posted before this point are not received, because
     * registration happens at its end.
     */
    private void handleListenerReady(NotificationListenerService service)
    {
        // When the one-shot jump flag is set, cleaning is enabled and the main list screen is
        // opened.
        boolean isAutoGuide = NotificationCleanPrefs.shouldJumpToList(service);
        if (isAutoGuide)
        {
            NotificationCleanManager.getInstance(service).enable();
            NotificationCleanMainActivity.start(service);
        }
        // Cleared whether or not it was set, so the jump happens at most once each time the flag
        // is set.
        NotificationCleanPrefs.setShouldJumpToList(service, false);

        // request a refresh of the active notifications
        if (NotificationCleanPrefs.isEnabled(NotificationCleanManager.getInstance(service).appContext))
        {
            // Only while cleaning is enabled, notifications already showing are swept through the
            // worker's refresh code.
            workerHandler.obtainMessage(2).sendToTarget();
        }

        // The check stops a reconnect from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onListenerConnected(NotificationListenerService service)
    {
        super.onListenerConnected(service);

        logger.debug("==> onListenerConnected");

        handleListenerReady(service);
    }

    @Override
    public void onListenerDisconnected(NotificationListenerService service)
    {
        logger.debug("==> onListenerDisconnected");

        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        // Marks the auto-guide preference again, as onServiceDestroyed also does.
        NotificationCleanPrefs.setShouldAutoGuide(service);
        stopForegroundNotification();
        super.onListenerDisconnected(service);
    }

    @Override
    public void onServiceDestroyed(NotificationListenerService service)
    {
        logger.debug("==> onDestroy");
        stopForegroundNotification();
        // Quitting the worker looper ends its thread; messages still queued, or sent afterwards by
        // EventBus subscribers, are dropped.
        workerHandler.getLooper().quit();

        NotificationCleanPrefs.setShouldAutoGuide(service);
        // Before Lollipop the subscriber is also unregistered here; the isRegistered check skips
        // the call when onListenerDisconnected already did it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            if (EventBus.getDefault().isRegistered(this))
            {
                EventBus.getDefault().unregister(this);
            }
            NotificationCleanPrefs.setShouldAutoGuide(service);
        }
        super.onServiceDestroyed(service);
    }

    @Override
    public void onNotificationPosted(NotificationListenerService service, StatusBarNotification sbn)
    {
        super.onNotificationPosted(service, sbn);

        // While cleaning is disabled, posts are ignored entirely, so nothing is stored or
        // cancelled.
        if (!NotificationCleanPrefs.isEnabled(NotificationCleanManager.getInstance(listenerService).appContext))
        {
            return;
        }

        // Once the last applied summary count reaches 500, new posts are neither stored nor
        // cancelled until a later summary lowers junkCount, for example when a finished clean
        // triggers a reload.
        if (junkCount >= 500)
        {
            return;
        }
        // The StatusBarNotification travels as msg.obj to the worker and then on to the main
        // thread for cancelling.
        workerHandler.obtainMessage(1, sbn).sendToTarget();

    }

    private void requestReload()
    {
        // Code 3 recomputes the summary without touching the active notifications.
        workerHandler.obtainMessage(3).sendToTarget();
    }

    private void stopForegroundNotification()
    {
        listenerService.stopForeground(true);
    }

    // Message codes: 0 canceled, 1 posted, 2 refresh, 3 reload
    private Handler.Callback workerCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Refresh: sweeps every notification currently shown, not just new posts.
                case 2:
                {
                    logger.debug("Worker Thread received NOTIFICATION_REFRESH");

                    try
                    {
                        StatusBarNotification[] activeNotifications = listenerService.getActiveNotifications();
                        // With no active notifications the method returns without recomputing
                        // summary or messaging the main thread, so the foreground notification
                        // keeps its previous state.
                        if (activeNotifications == null || activeNotifications.length <= 0)
                        {
                            return true;
                        }

                        for (StatusBarNotification statusBarNotification : activeNotifications)
                        {
                            // judge whether we should intercept this
                            if (!NotificationInterceptor.shouldIntercept(listenerService, statusBarNotification))
                            {
                                logger.debug("We shouldn't intercept this notification from " + statusBarNotification.getPackageName());
                                continue;
                            }

                            logger.debug("Intercepting this Notification " + statusBarNotification.getPackageName());
                            Notification notification = statusBarNotification.getNotification();

                            String pkgName = statusBarNotification.getPackageName();
                            String title = NotificationInterceptor.toStringOrNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
                            String text = NotificationInterceptor.toStringOrNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                            int id = statusBarNotification.getId();
                            PendingIntent pendingIntent = notification.contentIntent;
                            long postTime = statusBarNotification.getPostTime();

                            // An empty or missing title is replaced by a default string before
                            // storing.
                            if (TextUtils.isEmpty(title))
                            {
                                title = listenerService.getString(R.string.desc_default_noti_title);
                            }

                            // The package and the returned id become the key under which the
                            // content intent is kept.
                            int notificationId = NotificationInterceptor.storeJunkNotification(listenerService,
                                    pkgName, id, title, text, postTime);

                            logger.debug("New Notification Id: " + notificationId);

                            if (pendingIntent != null)
                            {
                                // For example, package p with a stored id of 7 gives the key p/7;
                                // any intent already under that key is replaced.
                                String key = pkgName + "/" + notificationId;
                                configManager.pendingIntents.remove(key);
                                configManager.pendingIntents.put(key, pendingIntent);
                            }

                            EventBus.getDefault().post(new NotificationInterceptedEvent());
                            // Code 0 only cancels; the foreground notification is rebuilt once
                            // after the loop, not for each notification.
                            uiHandler.obtainMessage(0, statusBarNotification).sendToTarget();
                        }

                        // One summary for the whole sweep; the main thread rebuilds from it on
                        // code 2.
                        summary = NotificationCleanHelper.getNotificationsSummary(listenerService);
                        uiHandler.obtainMessage(msg.what).sendToTarget();
                    } catch (SecurityException | NullPointerException e)
                    {
                        // A failure partway through leaves earlier notifications stored and their
                        // cancels queued, but skips the summary and the rebuild.
                        logger.error("Failed to get active notifications, e: ", e);
                    }
                    break;
                }
                case 1:
                {
                    logger.debug("Worker Thread received NOTIFICATION_POSTED");

                    // Post: the same storing steps as refresh, applied to a single notification.
                    StatusBarNotification sbn = (StatusBarNotification) msg.obj;

                    // judge whether we should intercept this
                    if (!NotificationInterceptor.shouldIntercept(listenerService, sbn))
                    {
                        logger.debug("We shouldn't intercept this notification from " + sbn.getPackageName());
                        break;
                    }

                    logger.debug("Intercepting this Notification " + sbn.getPackageName());
                    Notification notification = sbn.getNotification();
                    String pkgName = sbn.getPackageName();
                    String title = NotificationInterceptor.toStringOrNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
                    String text = NotificationInterceptor.toStringOrNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                    int id = sbn.getId();
                    PendingIntent pendingIntent = notification.contentIntent;
                    long postTime = sbn.getPostTime();

                    if (TextUtils.isEmpty(title))
                    {
                        title = listenerService.getString(R.string.desc_default_noti_title);
                    }

                    int notificationId = NotificationInterceptor.storeJunkNotification(listenerService,
                            pkgName, id, title, text, postTime);

                    logger.debug("New Notification Id: " + notificationId);

                    if (pendingIntent != null)
                    {
                        String key = pkgName + "/" + notificationId;
                        configManager.pendingIntents.remove(key);
                        configManager.pendingIntents.put(key, pendingIntent);
                    }

                    EventBus.getDefault().post(new NotificationInterceptedEvent());
                    // inform ui thread to cancel notification
                    summary = NotificationCleanHelper.getNotificationsSummary(listenerService);
                    uiHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
                    break;
                }
                case 3:
                {
                    // refresh foreground notification
                    summary = NotificationCleanHelper.getNotificationsSummary(listenerService);

                    uiHandler.obtainMessage(3).sendToTarget();
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };

    private Handler.Callback uiCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Cancel-only message, sent once for each notification during a refresh.
                case 0:
                {
                    logger.debug("Ui Thread received NOTIFICATION_CANCELED");
                    StatusBarNotification sbn = (StatusBarNotification) msg.obj;
                    try
                    {
                        // From Lollipop the key identifies the notification; older versions cancel
                        // by package, tag and id.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                        {
                            listenerService.cancelNotification(sbn.getKey());
                        } else
                        {
                            listenerService.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                        }
                    } catch (SecurityException e)
                    {
                        logger.error("Failed to cancel notification " + sbn.getId(), e);
                    }
                    break;
                }
                case 1:
                {
                    logger.debug("Ui Thread received NOTIFICATION_POSTED");
                    StatusBarNotification sbn = (StatusBarNotification) msg.obj;
                    try
                    {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                        {
                            listenerService.cancelNotification(sbn.getKey());
                        } else
                        {
                            listenerService.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                        }
                    } catch (SecurityException e)
                    {
                        logger.error("Failed to cancel notification " + sbn.getId(), e);
                    }
                    // After a single post is cancelled, the foreground notification is rebuilt
                    // straight away.
                    updateForegroundNotification();
                    break;
                }
                case 2:
                {
                    logger.debug("Ui Thread received NOTIFICATION_REFRESH");
                    updateForegroundNotification();
                    break;
                }
                case 3:
                {
                    logger.debug("Ui Thread received NOTIFICATION_RELOAD");
                    updateForegroundNotification();
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };

    // Rebuilds the foreground notification from the latest junk summary
    private void updateForegroundNotification()
    {
        logger.debug("load junk notifications summary to update notification");
        // A fresh RemoteViews on each rebuild, since setter calls on RemoteViews pile up as
        // actions and reusing one would replay every earlier update.
        remoteViews = new RemoteViews(listenerService.getPackageName(),
                R.layout.service_notification_clean);
        // No summary has been computed yet, so there is nothing to show.
        if (summary == null)
        {
            return;
        }
        // junkCount is updated here even when the list below turns out empty, so a summary with a
        // lower count reopens the 500 cap in onNotificationPosted.
        junkCount = summary.count;
        junkNotifications = summary.notifications;
        List<Bitmap> bitmapList = summary.icons;
        // The first three slots take bitmaps by position, and the fourth shows a more marker only
        // from four icons on. For example, two icons fill slots 1 and 2 and clear slots 3 and 4.
        remoteViews.setImageViewBitmap(R.id.iv_icon_1,
                bitmapList.size() > 0 ? bitmapList.get(0) : null);
        remoteViews.setImageViewBitmap(R.id.iv_icon_2,
                bitmapList.size() >= 2 ? bitmapList.get(1) : null);
        remoteViews.setImageViewBitmap(R.id.iv_icon_3,
                bitmapList.size() >= 3 ? bitmapList.get(2) : null);
        if (bitmapList.size() >= 4)
        {
            remoteViews.setImageViewResource(R.id.iv_icon_4,
                    R.drawable.img_noti_clean_notification_more);
        } else
        {
            remoteViews.setImageViewBitmap(R.id.iv_icon_4, null);
        }

        // no junk notifications, should not update it
        if (CollectionUtils.isEmpty(junkNotifications))
        {
            stopForegroundNotification();
            return;
        }

        remoteViews.setImageViewResource(R.id.iv_logo,
                R.drawable.img_noti_clean_logo);
        remoteViews.setTextColor(R.id.tv_desc,
                ContextCompat.getColor(listenerService, R.color.th_dialog_title_text));
        remoteViews.setTextViewText(R.id.tv_desc,
                listenerService.getString(R.string.desc_noti_title));
        remoteViews.setTextColor(R.id.tv_count, -364459);
        remoteViews.setTextViewText(R.id.tv_count, String.valueOf(junkCount));

        // The same intent serves both the clean button and a tap on the notification body.
        Intent startIntent = new Intent(listenerService, BoostManager.getInstance().config.getEnterActivityClass());
        startIntent.setAction("action_jump_feature_page_notification_clean");
        // Request code 0 with FLAG_UPDATE_CURRENT means every rebuild reuses one PendingIntent and
        // updates it rather than creating another. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(listenerService, 0, startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Uses the channel created in onServiceCreated; NotificationCompat ignores the channel id
        // on versions before O.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(listenerService, "notification_clean");

        remoteViews.setOnClickPendingIntent(R.id.btn_noti_clean, pendingIntent);
        builder.setCustomContentView(remoteViews);
        NotificationCompat.Builder smallIcon = builder.setSmallIcon(R.drawable.ic_notification_clean_small);
        smallIcon.setContentIntent(pendingIntent);
        // Ongoing means the user cannot swipe the notification away while it is the service's
        // foreground notification.
        smallIcon.setWhen(System.currentTimeMillis()).setOngoing(true).setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        // update foreground notification
        listenerService.startForeground(180725, builder.build());
    }

    /**
     * Both clean-completion events lead to a reload, which recomputes the summary and rebuilds or
     * removes the foreground notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanComplete(NotificationCleanCompleteEvent event)
    {
        logger.debug("Receive Notification JunkClean Event");
        requestReload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanAllComplete(NotificationCleanAllCompleteEvent event)
    {
        logger.debug("Receive Notification JunkClean All Event");
        requestReload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanEnabled(NotificationCleanEnabledEvent event)
    {
        logger.debug("Receive Enabled Event");
        // Posts were ignored while cleaning was disabled, so enabling sweeps the notifications
        // already showing, using code 2.
        workerHandler.obtainMessage(2).sendToTarget();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanDisabled(NotificationCleanDisabledEvent event)
    {
        logger.debug("Receive Disabled Event");
        // Disabling only removes the foreground notification; stored notifications are left as
        // they are.
        stopForegroundNotification();
    }

}
