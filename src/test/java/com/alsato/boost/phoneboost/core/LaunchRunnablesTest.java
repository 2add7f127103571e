package com.alsato.boost.phoneboost.core;

import static com.alsato.boost.BoostTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.alsato.boost.common.ColorThemeManager;
import com.alsato.boost.cpucooler.business.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.model.CpuTemperatureEvent;
import com.android.launcher3.LauncherApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The memory and CPU readings that the start takes on threads of their own, and where they go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaunchRunnablesTest.BusyHotPhoneApplication.class)
public class LaunchRunnablesTest {

    static final List<Object> heard = new CopyOnWriteArrayList<>();

    /** Started on a phone whose memory is 90% used and whose CPU is at 52 degrees. */
    public static class BusyHotPhoneApplication extends LauncherApplication {
        @Override
        public void onCreate() {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            memory.totalMem = 10L << 30;
            memory.availMem = 1L << 30;
            shadowOf(getSystemService(ActivityManager.class)).setMemoryInfo(memory);
            try {
                File zone = Files.createTempDirectory("thermal").resolve("thermal_zone0").toFile();
                zone.mkdirs();
                Files.writeString(new File(zone, "temp").toPath(), "52000\n");
                CpuCoolerPrefs.thermalRoot = zone.getParent();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            EventBus.getDefault().register(new Listener());
            super.onCreate();
        }
    }

    public static class Listener {
        @Subscribe
        public void onColors(ColorThemeManager.ColorThemeEvent event) {
            heard.add(event.scheme);
        }

        @Subscribe
        public void onTemperature(CpuTemperatureEvent event) {
            heard.add(event.temperature);
        }
    }

    @Test
    public void theStartColoursByTheMemoryUseAndPostsTheCpuTemperature() {
        waitFor(() -> heard.size() >= 2);
        assertEquals(2, heard.size());
        // Above 80% used: the high-usage colours.
        heard.remove(ColorThemeManager.getHighUsageScheme());
        assertEquals(List.of(52f), heard);
    }
}
