/*
 * Chooses the flashlight controller by API level: below 23 the Camera-based one, otherwise the one
 * that uses CameraManager.setTorchMode, which arrived in API 23.
 */
package com.alsato.boost.toolbar.controller;

import android.content.Context;
import android.os.Build;

public final class FlashlightFactory {
    public static BaseFlashlight create(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return new CameraFlashlight(context);
        } else {
            return new Camera2Flashlight(context);
        }
    }
}
