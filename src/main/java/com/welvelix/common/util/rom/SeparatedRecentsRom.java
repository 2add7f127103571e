package com.welvelix.common.util.rom;

/**
 * Huawei's EMUI, whose recents is a separate activity.
 */
public final class SeparatedRecentsRom {
    private SeparatedRecentsRom() {
    }

    public static boolean isCurrentRom() {
        return RomProps.manufacturerIs("huawei", "honor") || RomProps.has("ro.build.version.emui");
    }
}
