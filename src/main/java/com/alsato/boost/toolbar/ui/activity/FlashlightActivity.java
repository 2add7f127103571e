/*
 * Flashlight screen that toggles the torch when it opens, when the image is tapped and when a new
 * intent arrives. Each toggle through turnOnFlashlight updates the image, vibrates when the torch
 * ends up on, and posts FlashlightStateEvent so ToolbarService can update its torch icon. The
 * torch is switched off when the screen is destroyed and restored from saved state on recreation.
 */
package com.alsato.boost.toolbar.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.resources.R;
import com.alsato.boost.toolbar.controller.BaseFlashlight;
import com.alsato.boost.toolbar.controller.FlashlightFactory;
import com.alsato.boost.toolbar.flashlight.FlashlightStateEvent;
import com.welvelix.common.ThLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * Flashlight Activity
 */
public class FlashlightActivity extends BaseCleanLibActivity implements View.OnClickListener {

    private static final ThLogger logger = ThLogger.forClass(FlashlightActivity.class);

    private ImageView flashlightView;
    private BaseFlashlight flashlightController;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flashlight);
        // setStatusBarColor exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_flashlight));
        }
        flashlightView = findViewById(R.id.iv_flashlight);
        flashlightView.setOnClickListener(this);

        EnterEventLogger.logEnter("flashlight", "Toolbar");

        flashlightController = FlashlightFactory.create(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Toggles on first creation. On recreation onDestroy has already switched the torch off,
        // so it is switched on again only when it was on before.
        if (savedInstanceState == null || savedInstanceState.getBoolean("torch_on")) {
            turnOnFlashlight();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onSaveInstanceState runs before onDestroy switches the torch off, so this records the
        // state the user left.
        outState.putBoolean("torch_on", flashlightController.isTorchOn());
    }

    @Override
    protected void onDestroy() {
        // turnOnFlashlight toggles, so here it switches a lit torch off and posts the off state.
        if (flashlightController.isFlashAvailable() && flashlightController.isTorchOn()) {
            turnOnFlashlight();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent delivered to this existing instance toggles the torch again.
        turnOnFlashlight();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_flashlight) {
            turnOnFlashlight();
        }
    }

    /**
     * Toggles the torch, then reads the state back from the controller so the image, the 200 ms
     * vibration and the posted event follow the actual result.
     */
    private void turnOnFlashlight() {
        if (flashlightController.isFlashAvailable()) {
            flashlightController.toggleTorch();

            boolean turnOn = flashlightController.isTorchOn();
            if (turnOn) {
                vibrator.vibrate(200);
            }
            flashlightView.setImageResource(turnOn ? R.drawable.img_flashlight_on : R.drawable.img_flashlight_off);
            EventBus.getDefault().post(new FlashlightStateEvent(turnOn));
        } else {
            logger.debug("No flashlight");
        }
    }
}
