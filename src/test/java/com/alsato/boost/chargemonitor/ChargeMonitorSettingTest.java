package com.alsato.boost.chargemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorSettingActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChooseRingtoneActivity;
import com.alsato.boost.resource.R;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargeMonitorSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static View row(Activity activity, int listId, int index) {
        return ((ThinkList) activity.findViewById(listId)).getChildAt(index);
    }

    private static String comment(View row) {
        return ((TextView) row.findViewById(com.welvelix.common.ui.R.id.th_tv_list_item_comment)).getText().toString();
    }

    private static boolean isOn(View row) {
        return ((SwitchCompat) row.findViewById(com.welvelix.common.ui.R.id.th_toggle_button)).isChecked();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(ChargeMonitorSettingActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    /** One scenario: the charge monitor is a process-wide singleton, bound to the first test's app. */
    @Test
    public void theSettingsTurnTheMonitorOnPickARingtoneAndSetTheQuietHours() {
        ChargeMonitorManager manager = ChargeMonitorManager.getInstance(app);
        ActivityController<ChargeMonitorSettingActivity> controller =
                Robolectric.buildActivity(ChargeMonitorSettingActivity.class).setup();
        ChargeMonitorSettingActivity activity = controller.get();
        View mask = activity.findViewById(R.id.overcharge_alert_disable_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());

        // Item 1 turns the monitor on with its overcharge alert.
        row(activity, R.id.tl_general, 0).performClick();
        idle();
        assertTrue(manager.isMonitoringEnabled());
        assertTrue(ChargeMonitorPrefs.isOverchargeAlertEnabled(app));
        assertEquals(View.GONE, activity.findViewById(R.id.overcharge_alert_disable_mask).getVisibility());
        assertTrue(isOn(row(activity, R.id.tl_overcharge_alert, 0)));

        // Vibrate off, then the ringtone row opens the picker with the current sound.
        row(activity, R.id.tl_overcharge_alert, 2).performClick();
        assertFalse(ChargeMonitorPrefs.isOverchargeVibrateEnabled(app));
        row(activity, R.id.tl_overcharge_alert, 1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseRingtoneActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, picker.getParcelableExtra("current_ringtone_uri"));

        // "None" picked: saved, vibration comes back on, and the row shows it at once.
        controller.pause().stop();
        controller.restart().start();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none")));
        controller.resume();
        idle();
        assertEquals("content://none", manager.getRingtoneUri().toString());
        assertTrue(ChargeMonitorPrefs.isOverchargeVibrateEnabled(app));
        assertEquals(activity.getString(R.string.none), comment(row(activity, R.id.tl_overcharge_alert, 1)));

        // Vibrate off again while silent: the default sound comes back.
        row(activity, R.id.tl_overcharge_alert, 2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse("content://none".equals(manager.getRingtoneUri().toString()));

        // Quiet hours 23:15 - 6:05.
        row(activity, R.id.tl_overcharge_alert, 3).performClick();
        idle();
        AlertDialog quietHours = dialog(activity, "DoNotDisturbSettingDialogFragment");
        ((NumberPicker) quietHours.findViewById(R.id.np_begin_time_hour)).setValue(23);
        ((NumberPicker) quietHours.findViewById(R.id.np_begin_time_minute)).setValue(15);
        ((NumberPicker) quietHours.findViewById(R.id.np_end_time_hour)).setValue(6);
        ((NumberPicker) quietHours.findViewById(R.id.np_end_time_minute)).setValue(5);
        quietHours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals((23 * 60 + 15) * 60 * 1000L, ChargeMonitorPrefs.getDoNotDisturbBeginTime(app));
        assertEquals("23:15 - 6:05", comment(row(activity, R.id.tl_overcharge_alert, 3)));

        // Item 1 off: the monitor stops and the mask covers the alert list.
        row(activity, R.id.tl_general, 0).performClick();
        idle();
        assertFalse(manager.isMonitoringEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overcharge_alert_disable_mask).getVisibility());

        // From the report's "enable alert" link: the prompt turns the alert on.
        manager.setOverchargeAlertEnabled(false);
        ChargeMonitorSettingActivity prompted = Robolectric.buildActivity(ChargeMonitorSettingActivity.class,
                new Intent(app, ChargeMonitorSettingActivity.class).putExtra("prompt_enable_overcharge_alert", true))
                .setup().get();
        idle();
        dialog(prompted, "PromptEnableOverchargeAlertDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ChargeMonitorPrefs.isOverchargeAlertEnabled(app));
        assertTrue(isOn(row(prompted, R.id.tl_overcharge_alert, 0)));
    }
}
