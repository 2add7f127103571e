/*
 * Persists, per permission group, whether the user chose to always deny it, as booleans in the
 * "runtime_permission" preference store; groups never written read as false.
 */
package com.welvelix.common.runtimepermissionguide.control;

import android.content.Context;

import com.welvelix.common.PrefsHelper;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;

public final class AlwaysDeniedHelper {

    private static final PrefsHelper store = new PrefsHelper("runtime_permission");

    public static boolean isAlwaysDenied(Context context, PermissionGroup group) {
        return store.getBoolean(context, buildKey(group.key), false);
    }

    public static boolean setAlwaysDenied(Context context, PermissionGroup group, boolean isAlwaysDenied) {
        return store.putBoolean(context, buildKey(group.key), isAlwaysDenied);
    }

    /**
     * Each group maps to one stored key; a group key "x" becomes "choose_always_denied_x".
     */
    private static String buildKey(String key) {
        return "choose_always_denied_" + key;
    }
}
