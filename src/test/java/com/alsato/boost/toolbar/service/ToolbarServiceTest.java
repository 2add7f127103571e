package com.alsato.boost.toolbar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.main.FeatureJumpHelper;
import com.alsato.boost.networkanalysis.model.NetworkSpeedEvent;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.toolbar.ui.activity.FlashlightActivity;
import com.android.launcher3.Launcher;

import dcmobile.welvelix.launcher.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The toolbar as the shade draws it: the posted notification's views. */
    private View toolbar() {
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(180702);
        return posted.contentView.apply(app, new FrameLayout(app));
    }

    private int icon(int id) {
        return shadowOf(((ImageView) toolbar().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theAppStartsTheToolbarWhoseCellsOpenTheirFeaturesOrToggle() {
        // On by default: BoostInitializer starts the service with the app.
        List<String> started = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(ToolbarService.class.getName()));

        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", back);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);

        ServiceController<ToolbarService> controller = Robolectric.buildService(ToolbarService.class,
                new Intent(app, ToolbarService.class)).create().startCommand(0, 1);
        assertEquals(180702, shadowOf(controller.get()).getLastForegroundNotificationId());

        // Feature cells go to the Launcher, which hands them on to their screens.
        Map<Integer, Class<?>> cells = Map.of(R.id.ll_main, ScanJunkActivity.class, R.id.ll_feature_1, ScanMemoryActivity.class,
                R.id.ll_feature_2, CpuCoolerActivity.class, R.id.v_network, NetworkAnalysisMainActivity.class);
        for (Map.Entry<Integer, Class<?>> cell : cells.entrySet()) {
            toolbar().findViewById(cell.getKey()).performClick();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
            assertEquals("Toolbar", tap.getStringExtra("source"));
            assertTrue(FeatureJumpHelper.handleJumpIntent(app, tap));
            assertEquals(cell.getValue().getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        toolbar().findViewById(R.id.ll_feature_4).performClick();
        assertEquals(FlashlightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The Wi-Fi cell switches Wi-Fi; the icon follows the system's state broadcast.
        toolbar().findViewById(R.id.ll_feature_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_notification_wifi_on, icon(R.id.iv_feature_3));

        // The sampler's speed: the larger way, with the top app's name.
        EventBus.getDefault().post(new NetworkSpeedEvent(100, 2048, "Browser"));
        assertEquals("\u21932.0 KB/s", ((TextView) toolbar().findViewById(R.id.tv_network_speed)).getText().toString());
        assertEquals("Browser", ((TextView) toolbar().findViewById(R.id.tv_app_name)).getText().toString());

        // The torch switch the service listens for lights the torch and the icon.
        app.sendBroadcast(new Intent("action_switch_torch").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_notification_torch_on, icon(R.id.iv_feature_4));

        controller.destroy();
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(180702));
    }
}
