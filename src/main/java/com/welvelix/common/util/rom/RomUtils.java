package com.welvelix.common.util.rom;

/**
 * Tells which vendor ROM the device runs: Huawei's EMUI, Xiaomi's MIUI, or another one.
 */
public final class RomUtils {
    private static Rom rom;

    private RomUtils() {
    }

    /** A vendor ROM family. */
    public static class Rom {
    }

    public static synchronized Rom getRom() {
        if (rom == null) {
            if (HuaweiRom.isCurrentRom()) {
                rom = new HuaweiRom();
            } else if (XiaomiRom.isCurrentRom()) {
                rom = new XiaomiRom();
            } else {
                rom = new Rom();
            }
        }
        return rom;
    }
}
