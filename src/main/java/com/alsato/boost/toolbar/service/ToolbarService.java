/*
 * Keeps a foreground notification that shows a toolbar with wifi and torch icons, the current
 * network speed and a name label. onCreate reads the wifi state and, on API 26 and up, creates a
 * silent minimum-importance channel. It registers two broadcast receivers and this object on the
 * default EventBus, then builds the views and goes foreground. Wifi state broadcasts, the torch
 * switch broadcast, NetworkSpeedEvent and FlashlightStateEvent each update static fields and call
 * refreshNotification. That method writes those values into the views held by
 * NotificationViewBuilder and posts the stored notification again. Every notify and
 * startForeground call uses id 180702, so each replaces the one toolbar notification.
 */
package com.alsato.boost.toolbar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alsato.boost.BoostManager;
import com.alsato.boost.networkanalysis.model.NetworkSpeedEvent;

import com.alsato.boost.toolbar.core.NotificationViewBuilder;
import com.alsato.boost.toolbar.controller.BaseFlashlight;
import com.alsato.boost.toolbar.controller.FlashlightFactory;
import com.alsato.boost.toolbar.flashlight.FlashlightStateEvent;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.util.UrlEncoder;

import dcmobile.welvelix.launcher.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToolbarService extends Service {

    private static final ThLogger logger = ThLogger.forClass(ToolbarService.class);

    /**
     * Static, so the last known wifi and torch states and the refresh count carry over to the next
     * service instance in the same process and feed its first build.
     */
    private static boolean wifiEnabled;
    private static boolean torchOn;
    private static int updateCount;
    /**
     * Latest speeds from NetworkSpeedEvent; refreshNotification shows only the larger one, and a
     * tie is shown as download.
     */
    private static volatile long uploadSpeed;
    private static volatile long downloadSpeed;
    /**
     * Name label from the last NetworkSpeedEvent; while it is null or empty the label shows the
     * total string instead.
     */
    private String appName = "";

    private WifiManager wifiManager;
    /**
     * Created in onCreate and used only by torchReceiver to toggle and read the torch.
     */
    private BaseFlashlight flashlightController;

    /**
     * Last notification built by updateNotification; refreshNotification posts this same object
     * again instead of building a new one.
     */
    private Notification notification;

    /**
     * Returning null means clients cannot bind; the service runs only through start calls.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("==> onCreate");

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        flashlightController = FlashlightFactory.create(this);

        // With no WifiManager, wifiEnabled keeps its previous static value, which is false in a
        // fresh process.
        if (wifiManager != null) {
            wifiEnabled = wifiManager.isWifiEnabled();
        }

        // Channel toolbar must exist before a notification on it can show on API 26 and up; sound
        // and vibration are off so the frequent speed updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel("toolbar", getString(R.string.channel_name_toolbar), NotificationManager.IMPORTANCE_MIN);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // One receiver handles both the switch action and the system wifi state change, because
        // the switch only requests a change and the state broadcast then reports it.
        IntentFilter intentFilter = new IntentFilter("action_switch_wifi");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // From API 33 a receiver of app broadcasts must say whether other apps may send to it;
        // the switch broadcast comes only from this app's own toolbar.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wifiReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(torchReceiver, new IntentFilter("action_switch_torch"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, intentFilter);
            registerReceiver(torchReceiver, new IntentFilter("action_switch_torch"));
        }

        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // updateNotification must run first because it fills the notification field that
        // startForeground hands to the system.
        RemoteViews remoteViews = NotificationViewBuilder.getInstance(this).buildRemoteViews(wifiEnabled, torchOn);
        updateNotification(remoteViews);
        startForeground(180702, notification);
    }

    /**
     * Builds a new notification around the given views, stores it in the notification field and
     * posts it; with no NotificationManager it returns before building, so the field keeps its old
     * value.
     */
    private void updateNotification(RemoteViews remoteViews) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "toolbar");
        // The toolbar is the notification's normal (collapsed) view, and it has no expanded one.
        builder.setCustomContentView(remoteViews);
        builder.setCustomBigContentView(null);

        BoostManager.BoostConfig config = BoostManager.getInstance().config;
        builder.setSmallIcon(R.drawable.ld);
        // Hidden on the lock screen, with no timestamp and minimum priority for devices older than
        // API 26, where channel importance does not apply.
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        builder.setShowWhen(false);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setWhen(System.currentTimeMillis());

        notification = builder.build();
        // Marks it ongoing and exempt from clear-all, so the user cannot dismiss the toolbar.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(180702, notification);
    }

    /**
     * Writes the current static states, the larger speed and the name into the builder's views and
     * reposts the stored notification, after first rebuilding views and notification from scratch
     * once the count reaches 100.
     */
    private void refreshNotification() {
        boolean isUploadSpeedBigger = uploadSpeed > downloadSpeed;

        // Periodically rebuild the notification views from scratch
        if (updateCount >= 100) {
            logger.debug("rebuild RemoteViews");
            RemoteViews remoteViews = NotificationViewBuilder.getInstance(this).buildRemoteViews(wifiEnabled, torchOn);
            updateNotification(remoteViews);
            updateCount = 0;
        }

        // Counted after the check: from 0, the 101st call finds 100, rebuilds and resets, and this
        // line makes it 1, so later rebuilds come every 100 calls.
        updateCount++;

        NotificationViewBuilder viewBuilder = NotificationViewBuilder.getInstance(this);
        boolean wifiOn = wifiEnabled;
        boolean torchEnabled = torchOn;
        // Example: upload 5000 and download 3000 pick 5000 with an up arrow in the primary colour;
        // with both at 0 the download branch shows a down arrow in gray.
        long speed = isUploadSpeedBigger ? uploadSpeed : downloadSpeed;
        String currentAppName = appName;
        // The setters below dereference remoteViews, so the views are built first when the builder
        // holds none.
        if (viewBuilder.remoteViews == null) {
            viewBuilder.buildRemoteViews(wifiOn, torchEnabled);
        }
        // iv_feature_3 carries the wifi icon and iv_feature_4 the torch icon.
        viewBuilder.remoteViews.setImageViewResource(R.id.iv_feature_3,
                wifiOn ? R.drawable.ic_notification_wifi_on
                        : R.drawable.ic_notification_wifi_off);
        viewBuilder.remoteViews.setImageViewResource(R.id.iv_feature_4,
                torchEnabled ? R.drawable.ic_notification_torch_on
                        : R.drawable.ic_notification_torch_off);
        String speedText;
        if (isUploadSpeedBigger) {
            speedText = "\u2191" + UrlEncoder.formatFileSize(speed) + "/s";
            viewBuilder.remoteViews.setTextColor(R.id.tv_network_speed,
                    viewBuilder.context.getResources().getColor(R.color.cleanLibColorPrimary));
        } else {
            speedText = "\u2193" + UrlEncoder.formatFileSize(speed) + "/s";
            viewBuilder.remoteViews.setTextColor(R.id.tv_network_speed,
                    viewBuilder.context.getResources().getColor(R.color.toolbar_default_gray));
        }
        viewBuilder.remoteViews.setTextViewText(R.id.tv_network_speed, speedText);
        // TextUtils.isEmpty is true for null as well as empty, so a missing name also falls back
        // to the total label.
        if (!TextUtils.isEmpty(currentAppName)) {
            viewBuilder.remoteViews.setTextViewText(R.id.tv_app_name, currentAppName);
        } else {
            viewBuilder.remoteViews.setTextViewText(R.id.tv_app_name,
                    viewBuilder.context.getString(R.string.total));
        }

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        notificationManager.notify(180702, notification);
    }

    /**
     * Each start with an intent rebuilds the views and enters the foreground again. START_STICKY
     * asks the system to recreate the service after it is killed. Such a restart passes a null
     * intent and skips the rebuild, since onCreate has already gone foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            RemoteViews remoteViews = NotificationViewBuilder.getInstance(this).buildRemoteViews(wifiEnabled, torchOn);
            updateNotification(remoteViews);
            startForeground(180702, notification);
        }
        return START_STICKY;
    }

    /**
     * Removes the notification and undoes the receiver registrations and the EventBus subscription
     * made in onCreate.
     */
    @Override
    public void onDestroy() {
        stopForeground(true);
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(torchReceiver);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        // Intents without an action are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String intentAction = intent.getAction();
            if (intentAction == null) {
                return;
            }

            logger.debug(intentAction);

            if (intentAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                // Only ENABLED counts as on; ENABLING, DISABLING and a missing extra, which
                // defaults to UNKNOWN, all show the off icon.
                wifiEnabled = wifiState == WifiManager.WIFI_STATE_ENABLED;
                // refresh status after change
                refreshNotification();
            } else if (intentAction.equals("action_switch_wifi")) {
                // The logged result is taken from the state before the switch: turn_off when wifi
                // is currently on.
                AnalyticsManager.getInstance().sendEvent("toolbar_switch_wifi",
                        new AnalyticsManager.ParamBuilder().put("result",
                                wifiEnabled ? "turn_off" : "turn_on").params);
                // Only requests the change; wifiEnabled and the icon are updated when the
                // resulting WIFI_STATE_CHANGED broadcast arrives.
                wifiManager.setWifiEnabled(!wifiEnabled);
            }
        }
    };

    private final BroadcastReceiver torchReceiver = new BroadcastReceiver() {
        // Toggles the torch when the device has a flash and reads the state back from the
        // controller rather than inverting torchOn; the refresh runs either way so the icon
        // matches torchOn.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String intentAction = intent.getAction();
            if (intentAction == null) {
                return;
            }

            logger.debug(intentAction);
            if (intentAction.equals("action_switch_torch")) {
                if (flashlightController.isFlashAvailable()) {
                    flashlightController.toggleTorch();
                    torchOn = flashlightController.isTorchOn();
                }
                refreshNotification();
            }
        }
    };

    /**
     * MAIN thread mode delivers events on the main thread, the same thread the receivers run on,
     * so field writes and view updates all happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateUpdate(NetworkSpeedEvent event) {
        uploadSpeed = event.uploadSpeed;
        downloadSpeed = event.downloadSpeed;
        appName = event.networkName;
        refreshNotification();
    }

    /**
     * Posted by FlashlightActivity after it toggles the torch itself, so those changes also reach
     * the toolbar icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashlightStateUpdate(FlashlightStateEvent event) {
        torchOn = event.on;
        // refresh status after change
        refreshNotification();
    }
}
