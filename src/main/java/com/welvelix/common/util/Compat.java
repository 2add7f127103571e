package com.welvelix.common.util;

/**
 * A process-wide mode switch that the junk rule database sets before it reads or writes: mode 1
 * where the platform supports it, else 0.
 */
public final class Compat {

    private static volatile int mode;

    private Compat() {
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static int getMode() {
        return mode;
    }

    public static boolean isSupported() {
        return true;
    }
}
