package com.alsato.boost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

/** What the boost tests share: apps of their own, files of their own, and waiting for the app. */
public final class BoostTests {

    private BoostTests() {
    }

    /** Installs a user app under the given uid, without a launcher entry. */
    public static PackageInfo installPackage(Context context, String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }

    /** Installs a user app with a launcher entry. */
    public static void installApp(Context context, String packageName, String label) {
        PackageInfo info = installPackage(context, packageName, label, 0);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    /** A file of the given size under the folder, with its parent folders. */
    public static File writeFile(File root, String path, int size) throws IOException {
        File file = new File(root, path);
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (about 20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries > 1000) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
