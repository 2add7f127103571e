package com.welvelix.common.util.rom;

/**
 * Android before 5.0 on other makers: recents under systemui.recent.
 */
public final class LegacyRecentsRom {
    private LegacyRecentsRom() {
    }

    public static boolean isCurrentRom() {
        return android.os.Build.VERSION.SDK_INT < 21 && !SmartisanRom.isCurrentRom() && !FlymeRom.isCurrentRom() && !ColorOsRom.isCurrentRom() && !VivoRom.isCurrentRom() && !SeparatedRecentsRom.isCurrentRom();
    }
}
