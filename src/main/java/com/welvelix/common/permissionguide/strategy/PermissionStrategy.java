package com.welvelix.common.permissionguide.strategy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.permissionguide.activity.CommonGuideDialogActivity;
import com.welvelix.common.permissionguide.activity.PermissionRequestAutoCloseActivity;

/**
 * Checks one special permission and guides the user to the system page that grants it.
 */
public abstract class PermissionStrategy {

    public static final int GRANTED = 1;
    public static final int NOT_GRANTED = 0;
    /** The state can't be read here: {@link #isFallbackGranted(Context)} answers instead. */
    public static final int UNKNOWN = -1;

    /** {@link #GRANTED}, {@link #NOT_GRANTED} or {@link #UNKNOWN}. */
    public abstract int getGrantState(Context context);

    /** The answer used when the state is unknown; by default not granted. */
    public boolean isFallbackGranted(Context context) {
        return false;
    }

    /** Opens the system page that grants the permission, with a guide over it. */
    public abstract void showGuide(Activity activity);

    /**
     * Opens the system page through the auto-close page, which shows the guide, watches the grant
     * and brings the user back once it is given.
     */
    static void startAutoClosePage(Activity activity, String permission) {
        Intent intent = new Intent(activity, PermissionRequestAutoCloseActivity.class);
        intent.putExtra("aola:permission", permission);
        activity.startActivity(intent);
    }

    /**
     * Opens a system settings page and, when it opened, the guide dialog with the given message
     * over it. Returns false when no app answers the intent.
     */
    static boolean startSettingsWithGuide(Activity activity, Intent settingsIntent, int sayWhatIndex) {
        try {
            activity.startActivity(settingsIntent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        CommonGuideDialogActivity.launch(activity, sayWhatIndex);
        return true;
    }
}
