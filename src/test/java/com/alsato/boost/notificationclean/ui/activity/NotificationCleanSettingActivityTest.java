package com.alsato.boost.notificationclean.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.notificationclean.NotificationCleanJunkTest;
import com.alsato.boost.notificationclean.db.NotificationCleanDatabase;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private int interceptType(String packageName) {
        try (Cursor c = NotificationCleanDatabase.getInstance(app).getReadableDatabase().query("notification_clean_config",
                new String[]{"intercept_type"}, "package_name=?", new String[]{packageName}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Each row as "label on/off", "-" while the switches are hidden. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ThinkToggleButton toggle = row.findViewById(R.id.sw_intercept);
            rows.add(((TextView) row.findViewById(R.id.tv_app_name)).getText() + " "
                    + (toggle.getVisibility() != View.VISIBLE ? "-" : toggle.isOn() ? "on" : "off"));
        }
        return rows;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theMasterSwitchAndEachAppsSwitchSetWhatIsCleaned() throws Exception {
        NotificationCleanJunkTest.installLauncherApp(app, "com.example.chat", "Chat");
        NotificationCleanJunkTest.installLauncherApp(app, "com.whatsapp", "WhatsApp");
        NotificationCleanSettingActivity activity = Robolectric.buildActivity(NotificationCleanSettingActivity.class)
                .setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_notification_apps);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_mask).getVisibility());

        activity.findViewById(R.id.sw_enable).performClick();
        idle();
        assertTrue(NotificationCleanPrefs.isEnabled(app));
        assertEquals(View.GONE, activity.findViewById(R.id.v_mask).getVisibility());
        assertEquals(List.of("Chat on", "WhatsApp off"), rows(list));

        list.getChildAt(0).findViewById(R.id.sw_intercept).performClick();
        idle();
        list.getChildAt(1).findViewById(R.id.sw_intercept).performClick();
        idle();
        assertEquals(List.of("Chat off", "WhatsApp on"), rows(list));
        assertEquals(0, interceptType("com.example.chat"));
        assertEquals(1, interceptType("com.whatsapp"));

        activity.findViewById(R.id.sw_enable).performClick();
        assertFalse(NotificationCleanPrefs.isEnabled(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_mask).getVisibility());
    }
}
