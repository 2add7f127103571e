package com.welvelix.common.permissionguide.strategy;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * Drawing over other apps (type 1).
 */
public final class OverlayStrategy extends PermissionStrategy {

    public static final int TYPE = 1;

    @Override
    public int getGrantState(Context context) {
        // Below Android 6 the manifest permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return GRANTED;
        }
        return Settings.canDrawOverlays(context) ? GRANTED : NOT_GRANTED;
    }

    @Override
    public boolean isFallbackGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void showGuide(Activity activity) {
        startAutoClosePage(activity, "float_window");
    }
}
