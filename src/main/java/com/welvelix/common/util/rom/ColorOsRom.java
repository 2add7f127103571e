package com.welvelix.common.util.rom;

/**
 * Oppo's ColorOS (recents in their own package).
 */
public final class ColorOsRom {
    private ColorOsRom() {
    }

    public static boolean isCurrentRom() {
        return RomProps.manufacturerIs("oppo") || RomProps.has("ro.build.version.opporom");
    }
}
