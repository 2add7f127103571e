/*
 * Reads whether icon badging is turned on from a named preference store, and treats an unset value
 * as enabled.
 */
package com.android.launcher3.setting;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

public final class BadgeSettings {
    private static final PrefsHelper prefs = new PrefsHelper("com.android.launcher3.prefs");

    public static boolean isIconBadgingEnabled(Context context) {
        return prefs.getBoolean(context, "pref_icon_badging", true);
    }
}
