package com.alsato.boost.toolbar.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.ui.thinklist.ThinkCheckItem;
import com.welvelix.common.ui.thinklist.ThinkList;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DialogFragment dialog(ToolbarSettingActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private List<String> drain(boolean started) {
        List<String> names = new ArrayList<>();
        for (Intent i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService(); i != null;
             i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void turningTheToolbarOffAsksForNotificationAccessFirstAndTheStyleRedrawsIt() {
        ActivityController<ToolbarSettingActivity> controller =
                Robolectric.buildActivity(ToolbarSettingActivity.class).setup();
        ToolbarSettingActivity activity = controller.get();
        ThinkList enable = activity.findViewById(R.id.tl_enable);
        drain(true);

        // Without notification access, turning off offers to grant it; granting and coming back hides it.
        enable.getChildAt(0).performClick();
        dialog(activity, "SuggestGrantPermissionDialogFragment").getDialog().findViewById(R.id.btn_grant).performClick();
        assertTrue(ToolbarPrefs.isNotificationToolbarEnabled(app));
        List<String> opened = new ArrayList<>();
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            opened.add(i.getAction());
        }
        assertTrue(opened.contains(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.alsato.boost.main.service.NotificationMonitorService");
        controller.pause().stop().restart().start().resume();
        assertFalse(ToolbarPrefs.isNotificationToolbarEnabled(app));
        assertEquals(List.of(ToolbarService.class.getName()), drain(false));

        // Back on: the toolbar shows again.
        enable = activity.findViewById(R.id.tl_enable);
        enable.getChildAt(0).performClick();
        assertTrue(ToolbarPrefs.isNotificationToolbarEnabled(app));
        assertEquals(List.of(ToolbarService.class.getName()), drain(true));

        // The dark style is kept, checked, and the toolbar redrawn in it.
        ThinkList styles = activity.findViewById(R.id.tl_style);
        styles.getChildAt(2).performClick();
        assertEquals(3, ToolbarPrefs.getNotificationToolbarStyle(app));
        assertTrue(((ThinkCheckItem) styles.getChildAt(2)).isChecked());
        assertFalse(((ThinkCheckItem) styles.getChildAt(0)).isChecked());
        assertEquals(List.of(ToolbarService.class.getName()), drain(true));

        // With access, turning off only asks for confirmation.
        enable.getChildAt(0).performClick();
        ((AlertDialog) dialog(activity, "ConfirmDisableNotificationDialogFragment").getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ToolbarPrefs.isNotificationToolbarEnabled(app));
        assertEquals(List.of(ToolbarService.class.getName()), drain(false));
    }
}
