package com.welvelix.common.util;

import android.content.Context;

import java.util.Locale;

/**
 * The locale the app shows: the one of the device's configuration, taken again on every
 * configuration change. The app offers no language of its own, so contexts are not re-wrapped.
 */
public final class LocaleUtils {

    private static volatile Locale locale;

    private LocaleUtils() {
    }

    public static Context wrapContext(Context base) {
        return base;
    }

    public static void applyLocale(Context context) {
        locale = context.getResources().getConfiguration().getLocales().get(0);
    }

    public static Locale getLocale() {
        Locale applied = locale;
        return applied != null ? applied : Locale.getDefault();
    }
}
