/*
 * Walks external storage in the background, deleting each folder that holds no files at any depth
 * and counting the folders found. runTask resets the count before the walk. onResult hands the
 * count to the listener's reportCount. onPrepare passes the task id to reportFolder before the
 * walk starts.
 */
package com.alsato.boost.junkclean.scan.tasks;

import android.os.Environment;

import com.welvelix.common.ThLogger;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.io.File;

public class EmptyFolderScanTask extends RegisteredAsyncTask {

    private static final ThLogger LOG = ThLogger.forClass(EmptyFolderScanTask.class);
    /**
     * Each empty folder counts separately, so nested empty folders a/b add 2: b first, then a.
     */
    private int emptyFolderCount = 0;
    public EmptyFolderListener listener;

    @Override
    protected final Object runTask() {
        emptyFolderCount = 0;
        File rootFile = Environment.getExternalStorageDirectory();
        deleteIfEmpty(rootFile);
        return null;
    }

    @Override
    protected final void onPrepare() {
        if (listener != null) {
            listener.reportFolder(taskId);
        }
    }

    @Override
    protected final void onResult(Object result) {
        if (listener != null) {
            listener.reportCount(emptyFolderCount);
        }
    }

    // Deletes the folder when it holds no files at any depth; returns whether it was empty
    private boolean deleteIfEmpty(File file) {
        File[] childFiles = file.listFiles();
        // listFiles returns null for a plain file or an unreadable folder; returning false makes
        // the parent count as not empty.
        if (childFiles == null) {
            return false;
        }
        boolean isEmpty = true;
        for (File childFile : childFiles) {
            // The recursive call still runs for each child folder after a file has been seen, so
            // empty subfolders are deleted even inside non-empty parents.
            if (childFile.isFile() || !deleteIfEmpty(childFile)) {
                isEmpty = false;
            }
        }

        if (isEmpty) {
            emptyFolderCount++;
            LOG.info("Empty folder: " + file.getAbsolutePath());
            // A folder whose delete fails is still counted and still reported as empty to its
            // parent.
            if (!file.delete()) {
                LOG.error("Fail to delete file, " + file.getAbsolutePath());
            }
        }
        return isEmpty;
    }


    public interface EmptyFolderListener {
        void reportCount(int count);

        void reportFolder(String folderName);
    }
}
