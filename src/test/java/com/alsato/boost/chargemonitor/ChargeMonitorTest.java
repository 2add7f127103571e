package com.alsato.boost.chargemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;

import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.model.ChargeStatus;
import com.alsato.boost.chargemonitor.model.ChargeStatusData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ChargeMonitorManager.ChargeStatusChangedEvent> events = new ArrayList<>();

    /** What the system's sticky battery broadcast says. */
    public static void battery(Context context, int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level >= 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING);
        context.sendStickyBroadcast(intent);
    }

    private static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Subscribe
    public void onChargeStatusChanged(ChargeMonitorManager.ChargeStatusChangedEvent event) {
        events.add(event);
    }

    /** One scenario: the manager is a process-wide singleton, bound to the first test's app. */
    @Test
    public void aChargeIsWatchedFromPlugInToUnplugAndAnOverchargeAlertsOnce() {
        ChargeMonitorManager manager = ChargeMonitorManager.getInstance(app);
        EventBus.getDefault().register(this);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // While the monitor is off, a charge is not recorded.
        battery(app, 40, BatteryManager.BATTERY_PLUGGED_USB);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        wait(Duration.ofMinutes(2));
        assertNull(manager.chargeStatusData);

        battery(app, 40, 0);
        manager.enableOverchargeAlert();
        // No do-not-disturb window, so the alert also vibrates.
        ChargeMonitorPrefs.setDoNotDisturbBeginTime(app, 0);
        ChargeMonitorPrefs.setDoNotDisturbEndTime(app, 0);
        assertTrue(manager.isMonitoringEnabled());
        assertNull("not charging: no session yet", manager.chargeStatusData);

        battery(app, 40, BatteryManager.BATTERY_PLUGGED_USB);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        wait(Duration.ofSeconds(1));
        ChargeStatusData session = manager.chargeStatusData;
        assertNotNull(session);
        assertEquals(40, session.startBatteryPercent);
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, session.chargeType);
        assertEquals(ChargeStatus.GOOD, session.status);
        assertTrue(events.size() > 0);

        // 1% in 10 minutes is slow.
        battery(app, 41, BatteryManager.BATTERY_PLUGGED_USB);
        wait(Duration.ofMinutes(10));
        assertEquals(ChargeStatus.SLOW, session.status);

        battery(app, 100, BatteryManager.BATTERY_PLUGGED_USB);
        wait(Duration.ofMinutes(1));
        assertEquals(ChargeStatus.OVERCHARGE, session.status);
        assertTrue(session.fullChargedTime > 0);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(com.alsato.boost.res.R.string.overcharge_alert),
                alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        long alertTime = ChargeMonitorPrefs.getLastOverchargeAlertTime(app);
        assertTrue(alertTime > 0);

        // Still on the charger: no second alert in this session.
        notifications.cancelAll();
        wait(Duration.ofMinutes(5));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(alertTime, ChargeMonitorPrefs.getLastOverchargeAlertTime(app));

        battery(app, 100, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        wait(Duration.ofSeconds(1));
        assertTrue(session.endTime > 0);
        assertEquals(100, session.endBatteryPercent);
        assertTrue(session.endTime >= session.startTime);
        EventBus.getDefault().unregister(this);
    }
}
