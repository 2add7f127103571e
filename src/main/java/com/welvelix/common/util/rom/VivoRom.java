package com.welvelix.common.util.rom;

/**
 * Vivo's Funtouch OS.
 */
public final class VivoRom {
    private VivoRom() {
    }

    public static boolean isCurrentRom() {
        return RomProps.manufacturerIs("vivo") || RomProps.has("ro.vivo.os.version");
    }
}
