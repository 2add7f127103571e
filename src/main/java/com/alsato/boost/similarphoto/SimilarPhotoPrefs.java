/*
 * Stores the "show_debug_info" flag in the "similar_photo" preferences through PrefsHelper. Reads
 * default to false, and the setter returns PrefsHelper's boolean result.
 */
package com.alsato.boost.similarphoto;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

public final class SimilarPhotoPrefs
{
    private static final PrefsHelper PREFS = new PrefsHelper("similar_photo");

    public static boolean isDebugInfoShown(Context context) {
        return PREFS.getBoolean(context, "show_debug_info", false);
    }

    public static boolean setDebugInfoShown(Context context, boolean shown) {
        return PREFS.putBoolean(context, "show_debug_info", shown);
    }
}
