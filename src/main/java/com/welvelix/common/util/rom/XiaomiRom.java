package com.welvelix.common.util.rom;

/**
 * Xiaomi's MIUI.
 */
public final class XiaomiRom extends RomUtils.Rom {

    public static boolean isCurrentRom() {
        return RomProps.manufacturerIs("xiaomi", "redmi") || RomProps.has("ro.miui.ui.version.name");
    }
}
