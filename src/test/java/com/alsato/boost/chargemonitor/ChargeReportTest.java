package com.alsato.boost.chargemonitor;

import static com.alsato.boost.chargemonitor.ChargeMonitorTest.battery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import dcmobile.welvelix.launcher.R;

/** The charge report, opened as the unlock hub opens it, follows one charge from plug-in to unplug. */
@RunWith(RobolectricTestRunner.class)
public class ChargeReportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(ChargeMonitorActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    private static void reopen(ActivityController<ChargeMonitorActivity> controller) {
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void theReportShowsGoodSlowThenOverchargeWithTheChargeGainedAndTheTimeOnTheCharger() {
        ChargeMonitorManager manager = ChargeMonitorManager.getInstance(app);
        battery(app, 40, BatteryManager.BATTERY_PLUGGED_AC);
        manager.enableOverchargeAlert();
        manager.setOverchargeAlertEnabled(false);
        wait(Duration.ofSeconds(1));

        ActivityController<ChargeMonitorActivity> controller = Robolectric.buildActivity(ChargeMonitorActivity.class,
                new Intent(app, ChargeMonitorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        ChargeMonitorActivity report = controller.get();
        // The intro plays for about 3 s, then the status shows.
        wait(Duration.ofSeconds(4));
        assertEquals("Good", text(report, R.id.tv_charging_status_value));
        assertEquals("0%", text(report, R.id.tv_total_charge_value));
        assertEquals("Current battery: 40%", text(report, R.id.tv_charging_status_comment));

        battery(app, 41, BatteryManager.BATTERY_PLUGGED_AC);
        wait(Duration.ofMinutes(10));
        assertEquals("Slow", text(report, R.id.tv_charging_status_value));
        assertEquals("1%", text(report, R.id.tv_total_charge_value));

        battery(app, 100, BatteryManager.BATTERY_PLUGGED_AC);
        wait(Duration.ofMinutes(1));
        // Half an hour on the charger since: the session's wall-clock times go back (Robolectric
        // moves only the Android clocks).
        manager.chargeStatusData.startTime -= Duration.ofMinutes(30).toMillis();
        manager.chargeStatusData.fullChargedTime -= Duration.ofMinutes(30).toMillis();
        reopen(controller);
        assertEquals("Overcharge", text(report, R.id.tv_charging_status_value));
        assertEquals("60%", text(report, R.id.tv_total_charge_value));
        assertTrue(text(report, R.id.tv_overcharge_value), text(report, R.id.tv_overcharge_value).matches("30m\\d+s"));
        assertTrue(text(report, R.id.tv_charge_time_value).matches("3[01]m\\d+s"));
        // The alert is off: the comment is a link that offers to turn it on.
        TextView comment = report.findViewById(R.id.tv_charging_status_comment);
        Spanned link = (Spanned) comment.getText();
        assertEquals(app.getString(R.string.enable_alert), link.toString());
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(comment);
        Intent settings = shadowOf(report).getNextStartedActivity();
        assertEquals(ChargeMonitorSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("prompt_enable_overcharge_alert", false));

        // Unplugged: the gain and the charge time stay as they were at the end.
        battery(app, 100, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        wait(Duration.ofMinutes(5));
        reopen(controller);
        assertEquals("60%", text(report, R.id.tv_total_charge_value));
        assertTrue(text(report, R.id.tv_charge_time_value).matches("3[01]m\\d+s"));

        report.findViewById(R.id.iv_setting).performClick();
        assertEquals(ChargeMonitorSettingActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }
}
