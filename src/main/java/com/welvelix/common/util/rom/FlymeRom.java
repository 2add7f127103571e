package com.welvelix.common.util.rom;

/**
 * Meizu's Flyme.
 */
public final class FlymeRom {
    private FlymeRom() {
    }

    public static boolean isCurrentRom() {
        return RomProps.manufacturerIs("meizu") || android.os.Build.DISPLAY.toLowerCase(java.util.Locale.US).contains("flyme");
    }
}
