package com.alsato.boost.cpucooler.ui.activity;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.junkclean.ui.activity.JunkCleanScreensTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.cpucooler.business.CpuCoolerPrefs;
import com.alsato.boost.main.FeatureJumpHelper;
import com.alsato.boost.res.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void coolerJumpShowsTheTemperatureClosesTheAppsAndReportsTheDrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        File zone = folder.newFolder("thermal", "thermal_zone0");
        Files.writeString(new File(zone, "temp").toPath(), "47000\n");
        CpuCoolerPrefs.thermalRoot = zone.getParent();
        installApp(app, "com.example.game", "Game");
        installApp(app, "com.example.chat", "Chat");
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 4321, new String[]{"com.example.game"}),
                new ActivityManager.RunningAppProcessInfo("com.example.chat", 4322, new String[]{"com.example.chat"})));

        assertTrue(FeatureJumpHelper.handleJumpIntent(app, new Intent("action_jump_feature_page_cpu_cooler")));
        ActivityController<CpuCoolerActivity> controller = Robolectric.buildActivity(CpuCoolerActivity.class,
                shadowOf(app).getNextStartedActivity()).create();
        CpuCoolerActivity cooler = controller.get();
        TextView title = cooler.findViewById(R.id.tv_title);
        assertEquals("Cooling down…", title.getText().toString());
        controller.start().resume().visible();
        // The reading, or the one reached if the cool-down already ended.
        String shown = ((TextView) cooler.findViewById(R.id.tv_temperature)).getText().toString();
        assertTrue(shown, List.of(UiUtils.formatTemperature(app, 47f), UiUtils.formatTemperature(app, 46f)).contains(shown));

        // Two apps closed: the reading holds, so the drop is half a degree for each.
        Intent[] result = new Intent[1];
        runUntil(() -> (result[0] = shadowOf(cooler).getNextStartedActivity()) != null);
        String dropped = "Temperature dropped by " + UiUtils.formatTemperatureDelta(app, 1f);
        assertEquals(dropped, title.getText().toString());
        assertEquals(View.GONE, cooler.findViewById(R.id.cool_down_anim).getVisibility());
        assertEquals(TaskResultActivity.class.getName(), result[0].getComponent().getClassName());
        assertEquals(dropped, result[0].getStringExtra("message"));
        assertTrue(List.of("com.example.game", "com.example.chat")
                .contains(shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage()));
    }
}
