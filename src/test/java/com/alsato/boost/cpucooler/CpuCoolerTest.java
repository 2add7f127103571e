package com.alsato.boost.cpucooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.alsato.boost.cpucooler.business.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.main.FeatureJumpHelper;
import com.alsato.boost.reminder.phoneboost.CpuCoolerReminder;
import com.alsato.boost.res.R;
import com.android.launcher3.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The CPU cooler on a CPU of the test's own (its thermal zone): a visit just after a cool-down,
 * and the reminder when the CPU runs hot.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void coolerSaysTheTemperatureIsOkJustAfterACoolDownAndRemindsWhenHot() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File zone = folder.newFolder("thermal", "thermal_zone0");
        Files.writeString(new File(zone, "temp").toPath(), "47000\n");
        CpuCoolerPrefs.thermalRoot = zone.getParent();

        // Cooled a moment ago: the next visit cools nothing and says the temperature is fine.
        CpuCoolerSettings.setLastCoolDownTime(app, System.currentTimeMillis());
        assertTrue(FeatureJumpHelper.handleJumpIntent(app, new Intent("action_jump_feature_page_cpu_cooler")));
        CpuCoolerActivity cooler = Robolectric.buildActivity(CpuCoolerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.text_temperature_is_ok),
                ((TextView) cooler.findViewById(R.id.tv_title)).getText().toString());

        // Hot CPU (30 degrees or more): the reminder posts its notification, whose tap opens the
        // launcher on the CPU cooler page.
        CpuCoolerReminder reminder = new CpuCoolerReminder(app);
        assertTrue(reminder.shouldRemind());
        assertTrue(reminder.remind());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(180815);
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
        assertEquals("action_jump_feature_page_cpu_cooler", tap.getAction());
        assertFalse(reminder.shouldRemind());
    }
}
