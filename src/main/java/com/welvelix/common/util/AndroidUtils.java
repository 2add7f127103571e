package com.welvelix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;

/**
 * Small helpers over the Android APIs.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static final class VersionInfo {
        public long versionCode;
    }

    /** True while the activity is neither finishing nor destroyed. */
    public static boolean checkActivityState(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getVersionInfo(context, packageName) != null;
    }

    /**
     * The app's label, or null when the package is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** A short buzz, as feedback for a long press. */
    public static void vibrate(Context context) {
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /** True for a preinstalled (system) package; false for a user app or one not installed. */
    public static boolean isSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed version of a package, or null when it is not installed. */
    public static VersionInfo getVersionInfo(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.versionCode = info.getLongVersionCode();
            return versionInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
