package com.welvelix.common.permissionguide.strategy;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Usage access (type 8): the app-ops switch of the usage-access settings page.
 */
public final class UsageAccessStrategy extends PermissionStrategy {

    public static final int TYPE = 8;

    @Override
    public int getGrantState(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return UNKNOWN;
        }
        int mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        } else {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        }
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return GRANTED;
        }
        // The default mode leaves the answer to the manifest permission.
        return mode == AppOpsManager.MODE_DEFAULT ? UNKNOWN : NOT_GRANTED;
    }

    @Override
    public boolean isFallbackGranted(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showGuide(Activity activity) {
        startAutoClosePage(activity, "usage_stats");
    }
}
