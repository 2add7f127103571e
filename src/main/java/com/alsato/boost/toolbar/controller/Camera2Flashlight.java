/*
 * Drives the torch through CameraManager torch mode on the first back-facing camera that reports a
 * flash. isFlashAvailable is the only place that finds and stores cameraId, so it must run before
 * toggleTorch; until then toggleTorch does nothing. torchOn records only what this object last set
 * successfully, so it does not follow torch changes made elsewhere.
 */
package com.alsato.boost.toolbar.controller;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.welvelix.common.ThLogger;

public class Camera2Flashlight extends BaseFlashlight {
    private CameraManager cameraManager;
    private String cameraId;
    private boolean torchOn;

    private static final ThLogger logger3 = ThLogger.forClass(Camera2Flashlight.class);

    Camera2Flashlight(Context context) {
        cameraManager = ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
        cameraId = null;
        torchOn = false;
    }

    /**
     * Returns the id of the first camera, in getCameraIdList order, whose characteristics report a
     * flash and a back-facing lens. A null Boolean or Integer counts as no match, and null is
     * returned when nothing matches or camera access fails.
     */
    private static String findBackCameraId(CameraManager cameraManager) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Boolean isFlashAvailable = cameraManager.getCameraCharacteristics(id).get(
                        CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer facing = cameraManager.getCameraCharacteristics(id).get(
                        CameraCharacteristics.LENS_FACING);
                if (isFlashAvailable != null && isFlashAvailable &&
                        facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
            }
        } catch (AssertionError | CameraAccessException e) {
            logger3.error(e);
        }

        return null;
    }

    @Override
    public final boolean isFlashAvailable() {
        // The stored id is cleared first, so a failed lookup leaves toggleTorch with no camera to
        // act on; each call queries the camera list again.
        cameraId = null;
        Boolean isAvailable = false;
        try {
            cameraId = findBackCameraId(cameraManager);
            if (cameraId != null) {
                isAvailable = cameraManager.getCameraCharacteristics(cameraId).get(
                        CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }
        } catch (CameraAccessException e) {
            logger3.error(e);
        }
        // The characteristic can come back null, so null is mapped to false instead of being
        // unboxed.
        return isAvailable != null ? isAvailable : false;
    }

    @Override
    public final boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public final void toggleTorch() {
        // Both branches change torchOn only after setTorchMode returns, so a thrown error leaves
        // the recorded state as it was.
        if (!torchOn) {
            if (cameraManager != null && cameraId != null) {
                try {
                    cameraManager.setTorchMode(cameraId, true);
                    torchOn = true;
                } catch (Exception e) {
                    logger3.error(e);
                }
            }
        } else {
            if (cameraManager != null && cameraId != null) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                    torchOn = false;
                } catch (Exception e) {
                    logger3.error(e);
                }
            }
        }
    }
}
