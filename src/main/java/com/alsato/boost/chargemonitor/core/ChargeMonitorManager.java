package com.alsato.boost.chargemonitor.core;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alsato.boost.chargemonitor.model.ChargeStatus;
import com.alsato.boost.chargemonitor.model.ChargeStatusData;
import com.alsato.boost.chargemonitor.receiver.PowerConnectionReceiver;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.UrlEncoder;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * Watches each charging session while the charge monitor is on: samples the battery while
 * plugged in, rates the charge (good, slow, overcharge) and alerts once a session when the
 * battery stays on the charger after it is full.
 */
public class ChargeMonitorManager {
    public static final ThLogger LOG = ThLogger.forClass(ChargeMonitorManager.class);

    private static final String NOTIFICATION_CHANNEL_ID = "charge_monitor";
    private static final int OVERCHARGE_NOTIFICATION_ID = 180720;
    private static final String NONE_RINGTONE_URI = "content://none";
    /**
     * The charge is slow when less than 1% is gained in this much charging time.
     */
    private static final long SLOW_CHARGE_MILLIS_PER_PERCENT = 5 * 60 * 1000L;
    /**
     * The report screen, started by name: it comes into the build together with the ad engine.
     */
    private static final String CHARGE_REPORT_ACTIVITY = "com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity";

    @SuppressLint("StaticFieldLeak")
    private static volatile ChargeMonitorManager instance;

    public final Context appContext;
    /**
     * The current or last session; null until a session starts.
     */
    public volatile ChargeStatusData chargeStatusData;
    public final BatterySampler sampler;
    /**
     * SystemClock.elapsedRealtime at the session's start: the charge rate is measured on this
     * clock, which the user can't set.
     */
    private long sessionStartElapsed;

    /**
     * Posted on every change of the session or its status.
     */
    public static final class ChargeStatusChangedEvent {
    }

    /**
     * Only the first caller's context is used; it also registers the power receiver, which from
     * API 26 on hears POWER_CONNECTED / DISCONNECTED only when registered at run time.
     */
    public static ChargeMonitorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChargeMonitorManager.class) {
                if (instance == null) {
                    instance = new ChargeMonitorManager(context);
                }
            }
        }
        return instance;
    }

    private ChargeMonitorManager(Context context) {
        appContext = context.getApplicationContext();
        sampler = new BatterySampler();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        appContext.registerReceiver(new PowerConnectionReceiver(), filter);
    }

    public boolean isMonitoringEnabled() {
        return ChargeMonitorPrefs.isChargeMonitorEnabled(appContext);
    }

    /**
     * Turns the charge monitor on together with its overcharge alert; a charge already under way
     * is monitored from now on.
     */
    public void enableOverchargeAlert() {
        ChargeMonitorPrefs.setChargeMonitorEnabled(appContext, true);
        ChargeMonitorPrefs.setOverchargeAlertEnabled(appContext, true);
        if (BatteryUtils.isCharging(appContext)) {
            startChargeMonitoring();
        }
    }

    public void setOverchargeAlertEnabled(boolean enabled) {
        ChargeMonitorPrefs.setOverchargeAlertEnabled(appContext, enabled);
        if (!enabled) {
            dismissOverchargeNotification();
        }
    }

    public void setVibrateEnabled(boolean enabled) {
        ChargeMonitorPrefs.setOverchargeVibrateEnabled(appContext, enabled);
    }

    public Uri getRingtoneUri() {
        return ChargeMonitorPrefs.getOverchargeRingtoneUri(appContext);
    }

    /**
     * The alert sound, or null when "none" is chosen or the sound can't be found.
     */
    public Ringtone getRingtone() {
        Uri uri = getRingtoneUri();
        if (uri == null || NONE_RINGTONE_URI.equals(uri.toString())) {
            return null;
        }
        return RingtoneManager.getRingtone(appContext, uri);
    }

    /**
     * How long the current session has charged, or the last one did: "1h2m5s".
     */
    public String getChargeTimeText() {
        ChargeStatusData data = chargeStatusData;
        if (data == null || data.startTime <= 0) {
            return UrlEncoder.formatDuration(0);
        }
        long end = data.endTime > 0 ? data.endTime : System.currentTimeMillis();
        return UrlEncoder.formatDuration(Math.max(0, end - data.startTime));
    }

    /**
     * Starts a session unless one is running, then samples the battery until the power is
     * disconnected. Nothing is recorded while the charge monitor is off.
     */
    public synchronized void startChargeMonitoring() {
        if (!isMonitoringEnabled()) {
            LOG.debug("Charge monitor is disabled, don't monitor");
            return;
        }
        ChargeStatusData data = chargeStatusData;
        if (data == null || data.endTime > 0) {
            data = new ChargeStatusData();
            data.startTime = System.currentTimeMillis();
            data.startBatteryPercent = BatteryUtils.getBatteryPercent(appContext);
            data.chargeType = BatteryUtils.getChargeType(appContext);
            sessionStartElapsed = SystemClock.elapsedRealtime();
            chargeStatusData = data;
            LOG.info("Start charge session at " + data.startBatteryPercent + "%");
        }
        sampler.start();
        EventBus.getDefault().post(new ChargeStatusChangedEvent());
    }

    /**
     * Closes the session once the power is disconnected (the end time and level are stamped by
     * then); the overcharge alert has no reason to stay.
     */
    public synchronized void finishChargeSession() {
        sampler.stop();
        dismissOverchargeNotification();
        ChargeStatusData data = chargeStatusData;
        if (data != null) {
            LOG.info("Finish charge session: " + data.startBatteryPercent + "% -> " + data.endBatteryPercent
                    + "%, " + getChargeTimeText());
        }
        EventBus.getDefault().post(new ChargeStatusChangedEvent());
    }

    public void dismissOverchargeNotification() {
        NotificationManagerCompat.from(appContext).cancel(OVERCHARGE_NOTIFICATION_ID);
    }

    /**
     * One reading of the running session: full while plugged in is overcharge, less than 1% in 5
     * minutes is slow, anything else good.
     */
    synchronized void sample() {
        ChargeStatusData data = chargeStatusData;
        if (data == null || data.endTime > 0 || !BatteryUtils.isCharging(appContext)) {
            sampler.stop();
            return;
        }
        long now = System.currentTimeMillis();
        int percent = BatteryUtils.getBatteryPercent(appContext);
        int status;
        if (percent >= 100) {
            if (data.fullChargedTime <= 0) {
                data.fullChargedTime = now;
            }
            status = ChargeStatus.OVERCHARGE;
        } else {
            long chargingMillis = SystemClock.elapsedRealtime() - sessionStartElapsed;
            int gained = percent - data.startBatteryPercent;
            if (percent >= 0 && data.startBatteryPercent >= 0 && chargingMillis >= SLOW_CHARGE_MILLIS_PER_PERCENT
                    && gained * SLOW_CHARGE_MILLIS_PER_PERCENT < chargingMillis) {
                status = ChargeStatus.SLOW;
            } else {
                status = ChargeStatus.GOOD;
            }
        }
        boolean changed = status != data.status;
        data.status = status;
        if (status == ChargeStatus.OVERCHARGE) {
            alertOverchargeIfNeeded(data, now);
        }
        if (changed) {
            EventBus.getDefault().post(new ChargeStatusChangedEvent());
        }
    }

    /**
     * Once a session: a later session, or an alert time cleared on the developer screen, alerts
     * again. Inside the do-not-disturb window the notification comes without sound or vibration.
     */
    private void alertOverchargeIfNeeded(ChargeStatusData data, long now) {
        if (!ChargeMonitorPrefs.isOverchargeAlertEnabled(appContext)) {
            return;
        }
        if (ChargeMonitorPrefs.getLastOverchargeAlertTime(appContext) >= data.startTime) {
            return;
        }
        ChargeMonitorPrefs.setLastOverchargeAlertTime(appContext, now);
        LOG.info("Overcharge alert");

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is silent: the chosen ringtone and vibration are played below.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    appContext.getString(R.string.charge_monitor), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent();
        intent.setClassName(appContext, CHARGE_REPORT_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_charge_monitor_status_overcharge)
                .setContentTitle(appContext.getString(R.string.overcharge_alert))
                .setContentText(appContext.getString(R.string.desc_overcharge_notification))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSilent(true);
        notificationManager.notify(OVERCHARGE_NOTIFICATION_ID, builder.build());

        if (isInDoNotDisturbTime()) {
            return;
        }
        Ringtone ringtone = getRingtone();
        if (ringtone != null) {
            ringtone.play();
        }
        if (ChargeMonitorPrefs.isOverchargeVibrateEnabled(appContext)) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(new long[]{0, 500, 300, 500}, -1);
            }
        }
    }

    /**
     * Begin and end are milliseconds since midnight; a window like 22:00 - 7:30 spans midnight.
     */
    private boolean isInDoNotDisturbTime() {
        long begin = ChargeMonitorPrefs.getDoNotDisturbBeginTime(appContext);
        long end = ChargeMonitorPrefs.getDoNotDisturbEndTime(appContext);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        long sinceMidnight = (calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60 * 1000L;
        if (begin <= end) {
            return sinceMidnight >= begin && sinceMidnight < end;
        }
        return sinceMidnight >= begin || sinceMidnight < end;
    }

    /**
     * Samples the battery on the main thread every ChargeMonitorPrefs.getChargeMonitorInterval,
     * read anew for each step.
     */
    public final class BatterySampler implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean running;

        public synchronized void start() {
            handler.removeCallbacks(this);
            running = true;
            handler.post(this);
        }

        public synchronized void stop() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            synchronized (this) {
                if (!running) {
                    return;
                }
            }
            sample();
            synchronized (this) {
                if (running) {
                    handler.postDelayed(this, ChargeMonitorPrefs.getChargeMonitorInterval(appContext));
                }
            }
        }
    }
}
