/*
 * Torch control through the legacy Camera API. Turning on opens the default camera, sets torch
 * flash mode, runs a preview and holds a partial wake lock; turning off resets the flash mode,
 * stops the preview, and releases the camera and the wake lock. The open Camera and the wake lock
 * stay in fields between toggles, so an on must be followed by an off on the same object.
 */
package com.alsato.boost.toolbar.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.PowerManager;

import com.welvelix.common.ThLogger;

public class CameraFlashlight extends BaseFlashlight implements Camera.AutoFocusCallback {

    private PackageManager packageManager;
    private Camera camera;
    private boolean torchOn;

    private Context context;

    private static final ThLogger logger2 = ThLogger.forClass(CameraFlashlight.class);

    public CameraFlashlight(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        torchOn = false;
    }

    @Override
    public final boolean isFlashAvailable() {
        // Checks only the device feature and opens no camera, so a camera already in use elsewhere
        // is not detected here.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public final boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public final void toggleTorch() {
        if (!torchOn) {
            try {
                // Camera.open opens the first back-facing camera. If it or any later step throws,
                // the outer catch releases any camera that was opened and torchOn stays false.
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                camera.startPreview();
                camera.stopPreview();
                camera.setParameters(parameters);
                camera.startPreview();

                camera.autoFocus(this);
                torchOn = true;

                // 尽可能保留闪光灯状态，忽略异常
                Context context = this.context;
                try {
                    // The wake lock is created once and reused across toggles. A failure here is
                    // only logged, and the torch, already on, stays on.
                    if (wakeLock == null) {
                        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (manager != null) {
                            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                    "fancy:flashlight");
                        }
                    }

                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                } catch (Exception e) {
                    logger.error(e);
                }

            } catch (Exception e) {
                logger2.error("Failed to turn on torch, e: ", e);

                // camera can hold an instance from this call when open succeeded but a later step
                // failed.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }

                releaseWakeLock();
            }
        } else {
            try {
                // Returning here still runs the finally block, so the wake lock is released even
                // when no camera is open.
                if (camera == null) {
                    return;
                }

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.cancelAutoFocus();
                camera.stopPreview();

                camera.release();
                camera = null;
                torchOn = false;

            } catch (Exception e) {
                // On failure torchOn stays true and camera stays set, so the next toggle tries the
                // off path again.
                logger2.error("Failed to turn off torch, release camera.", e);

            } finally {
                releaseWakeLock();
            }
        }
    }

    /**
     * Callback that Camera.autoFocus requires; the focus result is ignored.
     */
    @Override
    public void onAutoFocus(boolean b, Camera camera) {

    }
}
