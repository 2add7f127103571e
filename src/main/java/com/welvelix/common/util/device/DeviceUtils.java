package com.welvelix.common.util.device;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * From Android 11 a toast with a custom view is not shown while the app is in the background.
     */
    public static boolean isCustomToastRestricted() {
        return Build.VERSION.SDK_INT >= 30;
    }
}
