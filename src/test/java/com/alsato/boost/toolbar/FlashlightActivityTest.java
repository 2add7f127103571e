package com.alsato.boost.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Vibrator;

import com.alsato.boost.toolbar.flashlight.FlashlightStateEvent;
import com.alsato.boost.toolbar.ui.activity.FlashlightActivity;

import dcmobile.welvelix.launcher.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {

    public static class TorchEvents {
        final List<Boolean> states = new ArrayList<>();

        @Subscribe
        public void onTorch(FlashlightStateEvent event) {
            states.add(event.on);
        }
    }

    @Test
    public void theToolbarCellLightsTheTorchAndEachTapOrNewIntentFlipsIt() {
        Context app = RuntimeEnvironment.getApplication();
        CameraManager cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("1", front);
        shadowOf(cameras).addCamera("0", back);
        TorchEvents events = new TorchEvents();
        EventBus.getDefault().register(events);

        // As the toolbar's torch cell sends it.
        Intent intent = new Intent(app, FlashlightActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(FlashlightActivity.class, intent).setup();
        FlashlightActivity activity = controller.get();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(200L, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(R.drawable.img_flashlight_on,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.iv_flashlight)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.iv_flashlight).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        controller.newIntent(intent);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // A rotation keeps the torch on, and its icon with it.
        controller.recreate();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.img_flashlight_on, shadowOf(((android.widget.ImageView) controller.get()
                .findViewById(R.id.iv_flashlight)).getDrawable()).getCreatedFromResId());
        controller.pause().stop().destroy();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(List.of(true, false, true, false, true, false), events.states);
    }
}
