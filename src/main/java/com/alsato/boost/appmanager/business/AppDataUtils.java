package com.alsato.boost.appmanager.business;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its own files on external storage.
 */
public final class AppDataUtils {

    private AppDataUtils() {
    }

    /**
     * The folder that backed-up APKs go to; the junk scan leaves APKs there alone.
     */
    public static String getBackupDirPath() {
        return new File(Environment.getExternalStorageDirectory(), "LauncherBoost/backup").getAbsolutePath();
    }
}
