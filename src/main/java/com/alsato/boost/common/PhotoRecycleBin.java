/*
 * Builds file locations for a photo recycle bin under the app's external files directory, and for
 * entries under a jp folder in internal storage.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.ThLogger;

import java.io.File;

public class PhotoRecycleBin {
    private static final ThLogger logger = ThLogger.forClass(PhotoRecycleBin.class);
    private static final String recycleBinPath = ".recycle_bin" + File.separator + "similar_photo";

    public static File getRecycleBinDir(Context context) {
        File recycleBinDir = new File(context.getExternalFilesDir(null), recycleBinPath);
        // A failed mkdirs is only logged and the directory is still returned, so callers must
        // handle a directory that does not exist.
        if (!recycleBinDir.exists() && !recycleBinDir.mkdirs()) {
            logger.error("Create photo recycle bin dir failed, path: " + recycleBinDir.getAbsolutePath());
        }
        return recycleBinDir;
    }

    public static File getRecycleBinFile(Context context, String fileName) {
        return new File(getRecycleBinDir(context), fileName);
    }

    public static File getJpFile(Context context, String fileName) {
        // Creates no directory, so callers that write this file must make sure jp exists first.
        return new File(context.getFilesDir(), "jp/" + fileName);
    }
}
