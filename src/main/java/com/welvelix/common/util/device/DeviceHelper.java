package com.welvelix.common.util.device;

import android.os.Build;

public final class DeviceHelper {
    private DeviceHelper() {
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
