package com.alsato.boost.chargemonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.chargemonitor.core.BatteryUtils;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorDeveloperActivity;
import com.alsato.boost.resource.R;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargeMonitorDeveloperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static View row(ChargeMonitorDeveloperActivity activity, int index) {
        return ((ThinkList) activity.findViewById(R.id.tl_main)).getChildAt(index);
    }

    private static String value(View row) {
        return ((TextView) row.findViewById(com.welvelix.common.ui.R.id.th_tv_list_item_value)).getText().toString();
    }

    /** One scenario: the charge monitor is a process-wide singleton, bound to the first test's app. */
    @Test
    public void theDeveloperRowsSwitchTheIntervalsAndFakeTheBatteryLevel() {
        ChargeMonitorTest.battery(app, 63, 0);
        ChargeMonitorDeveloperActivity activity = Robolectric.buildActivity(ChargeMonitorDeveloperActivity.class).setup().get();
        assertEquals("5m0s", value(row(activity, 0)));

        // The report interval that the unlock check reads flips to 5 s, and back.
        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(5000, ChargeMonitorPrefs.getShowChargeReportInterval(app));
        assertEquals("5s", value(row(activity, 0)));
        row(activity, 0).performClick();
        assertEquals(300000, ChargeMonitorPrefs.getShowChargeReportInterval(app));

        row(activity, 1).performClick();
        assertEquals(5000, ChargeMonitorPrefs.getChargeMonitorInterval(app));

        assertEquals("63%", value(row(activity, 3)));
        row(activity, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChoosePercentDialogFragment")).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_percent)).setValue(100);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, BatteryUtils.getBatteryPercent(app));
        assertEquals("[Fake] 100%", value(row(activity, 3)));

        // 101 clears the fake level.
        row(activity, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChoosePercentDialogFragment")).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_percent)).setValue(101);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(63, BatteryUtils.getBatteryPercent(app));
    }
}
