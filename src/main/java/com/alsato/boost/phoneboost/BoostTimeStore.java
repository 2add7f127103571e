package com.alsato.boost.phoneboost;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

/**
 * When the phone was last boosted, in the "phone_boost" preferences.
 */
public final class BoostTimeStore {

    private static final PrefsHelper prefs = new PrefsHelper("phone_boost");

    /**
     * 0 until the first boost.
     */
    public static long getLastBoostTime(Context context) {
        return prefs.getLong(context, "last_boost_time", 0L);
    }

    public static boolean saveBoostTime(Context context, long time) {
        return prefs.putLong(context, "last_boost_time", time);
    }
}
