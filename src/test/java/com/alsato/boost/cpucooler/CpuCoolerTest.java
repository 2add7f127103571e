package com.alsato.boost.cpucooler;

import static com.alsato.boost.BoostTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.cpucooler.business.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.core.CpuCoolerRunnable;
import com.alsato.boost.cpucooler.ui.contract.CpuCoolerContract;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.reminder.TestBoostConfig;
import com.alsato.boost.reminder.phoneboost.CpuCoolerReminder;
import com.android.launcher3.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The CPU cooler on a CPU of the test's own (its thermal zones): the temperature shown and
 * updated, the cool-down, and the reminder when the CPU runs hot.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void coolerShowsTheCpuTemperatureCoolsDownAndRemindsWhenHot() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File thermal = folder.newFolder("thermal");
        setZone(thermal, "thermal_zone0", "47000");
        setZone(thermal, "thermal_zone1", "39000");
        setZone(thermal, "cooling_device0", "3");
        CpuCoolerPrefs.thermalRoot = thermal.getPath();

        CoolerView view = new CoolerView(app);
        CpuCoolerPresenter presenter = new CpuCoolerPresenter();
        presenter.takeView(view);
        presenter.start();
        assertEquals(List.of(47f), view.temperatures);

        // A reading at start reaches the screen that shows it.
        setZone(thermal, "thermal_zone0", "52000");
        new Thread(new CpuCoolerRunnable(CpuCoolerPrefs.from(app))).start();
        waitFor(() -> view.temperatures.size() == 2);
        assertEquals(52f, view.temperatures.get(1), 0.01f);

        presenter.startCoolDown();
        waitFor(() -> view.drop != null);
        assertTrue(view.coolingShown);
        assertTrue(view.drop >= 1f);
        assertTrue(CpuCoolerSettings.getLastCoolDownTime(app) > 0);
        presenter.stop();

        // Cooled a moment ago: the next visit says the temperature is fine.
        CoolerView again = new CoolerView(app);
        CpuCoolerPresenter next = new CpuCoolerPresenter();
        next.takeView(again);
        next.start();
        assertTrue(again.ok);
        next.stop();

        // Hot CPU (30 degrees or more): the reminder posts its notification, whose tap opens the
        // launcher on the CPU cooler page.
        TestBoostConfig.install(System.currentTimeMillis() - 3 * 86400000L);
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

    private static void setZone(File thermal, String zone, String value) throws IOException {
        File dir = new File(thermal, zone);
        dir.mkdirs();
        Files.write(new File(dir, "temp").toPath(), (value + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    private static final class CoolerView implements CpuCoolerContract.View2 {
        final Context context;
        final List<Float> temperatures = new ArrayList<>();
        volatile boolean coolingShown;
        volatile boolean ok;
        volatile Float drop;

        CoolerView(Context context) {
            this.context = context;
        }

        @Override
        public void showTemperature(float temperature) {
            temperatures.add(temperature);
        }

        @Override
        public void showCoolingDown() {
            coolingShown = true;
        }

        @Override
        public void animateTemperatureDrop(float temperature) {
            drop = temperature;
        }

        @Override
        public void showTemperatureOk() {
            ok = true;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
