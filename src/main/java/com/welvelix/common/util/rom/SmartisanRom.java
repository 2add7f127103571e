package com.welvelix.common.util.rom;

/**
 * Smartisan OS (its own system UI package).
 */
public final class SmartisanRom {
    private SmartisanRom() {
    }

    public static boolean isCurrentRom() {
        return RomProps.manufacturerIs("smartisan") || RomProps.has("ro.smartisan.version");
    }
}
