package com.welvelix.common.util.rom;

/**
 * Huawei's EMUI.
 */
public final class HuaweiRom extends RomUtils.Rom {

    public static boolean isCurrentRom() {
        return RomProps.manufacturerIs("huawei", "honor") || RomProps.has("ro.build.version.emui");
    }
}
