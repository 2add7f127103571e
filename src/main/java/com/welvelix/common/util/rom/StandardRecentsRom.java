package com.welvelix.common.util.rom;

/**
 * Stock Android 5.0 and later: recents under systemui.recents.
 */
public final class StandardRecentsRom {
    private StandardRecentsRom() {
    }

    public static boolean isCurrentRom() {
        return android.os.Build.VERSION.SDK_INT >= 21 && !SmartisanRom.isCurrentRom() && !FlymeRom.isCurrentRom() && !ColorOsRom.isCurrentRom() && !VivoRom.isCurrentRom() && !SeparatedRecentsRom.isCurrentRom();
    }
}
