/*
 * Queries MediaStore for files and thumbnails and starts media scans. findFiles pages through the
 * external files table in ascending _id order, at most 500 rows per batch. It passes each existing
 * file with a positive size that starts with a path prefix and ends with a suffix to a callback.
 * It stops when a batch returns no rows or the callback reports cancellation. getThumbnailPaths
 * collects image thumbnail paths into a set, and scanFiles asks the system media scanner to index
 * the given paths.
 */
package com.alsato.boost.common;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.alsato.boost.junkclean.cache.JunkFileCallback;
import com.alsato.boost.junkclean.model.NameSizePair;
import com.welvelix.common.ThLogger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MediaScanHelper {
    private static final ThLogger logger;
    /**
     * Content URI of the external volume's files table, which covers all media types.
     */
    private static final Uri filesUri;
    static {
        logger = ThLogger.forClass(MediaScanHelper.class);
        filesUri = MediaStore.Files.getContentUri("external");
    }

    public static void findFiles(Context context, String path, String suffix, JunkFileCallback callback) {
        // The first batch starts at id 0, so every row with a positive id can match.
        QueryBatch batch = queryBatch(context.getApplicationContext(), path, suffix, filesUri, 0, callback);
        // Example: a first batch ending at id 500 sets lastId to 500, so the next query asks for
        // _id > 500; a batch with no rows leaves hasMore false and ends the loop.
        while (batch.hasMore && !callback.isCancelled()) {
            batch = queryBatch(context, path, suffix, filesUri, batch.lastId, callback);
        }
    }

    // Reads up to 500 rows with an id above lastId; the caller repeats while rows were found
    private static QueryBatch queryBatch(Context context, String path, String suffix, Uri uri, int lastId, JunkFileCallback callback) {
        // Only id, path and size are read; the selection already drops rows whose size is 0 or
        // less.
        String[] projection = new String[]{"_id", "_data", "_size"};
        QueryBatch batch = new QueryBatch();
        try {
            // The ORDER BY text carries the LIMIT, so rows come in ascending id order with at most
            // 500 per batch. The LIKE pattern is the path, then any characters, then the suffix,
            // so "/sdcard/a" with ".apk" matches "/sdcard/a/b/c.apk".
            Cursor cursor = context.getContentResolver().query(uri, projection, "_size > 0 AND _id > ? AND _data Like ? ", new String[]{String.valueOf(lastId), path + "%" + suffix}, "_id LIMIT 500");
            Throwable localThrowable = null;
            if (cursor != null) {
                try {
                    try {
                        if (cursor.moveToFirst()) {
                            // Set on the first row, so any batch that has rows makes findFiles
                            // query again.
                            batch.hasMore = true;
                            int idIndex = cursor.getColumnIndex("_id");
                            int dataIndex = cursor.getColumnIndex("_data");
                            int sizeIndex = cursor.getColumnIndex("_size");
                            do {
                                lastId = cursor.getInt(idIndex);
                                // lastId advances for every row, including rows whose file is
                                // gone, so skipped rows are not fetched again.
                                batch.lastId = lastId;
                                path = cursor.getString(dataIndex);
                                // MediaStore rows can outlive their files, so only paths that
                                // still exist reach the callback.
                                if (new File(path).exists()) {
                                    long size = cursor.getLong(sizeIndex);
                                    NameSizePair pair = new NameSizePair(path, size);
                                    callback.onFileFound(pair);
                                }
                            } while ((cursor.moveToNext()) && !callback.isCancelled());
                        }
                    } catch (Throwable throwable) {
                        // The error is kept so that a failure while closing is attached to it as
                        // suppressed instead of replacing it.
                        localThrowable = throwable;
                        throw throwable;
                    }
                } finally {
                    if (cursor != null) {
                        if (localThrowable != null) {
                            try {
                                cursor.close();
                            } catch (Throwable throwable) {
                                localThrowable.addSuppressed(throwable);
                            }
                        } else {
                            cursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An error ends only this batch; hasMore and lastId keep the values reached before the
            // failure.
            logger.error("Find obsolete apk failed", e);
        }

        return batch;
    }

    /**
     * Returns an empty set when the query fails or finds nothing; duplicate paths appear once.
     */
    public static Set<String> getThumbnailPaths(Context context) {
        Set<String> set = new HashSet<>();
        context = context.getApplicationContext();
        String[] projection = new String[]{"_data"};
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
            Throwable localThrowable = null;
            if (cursor != null) {
                try {
                    try {
                        if (cursor.moveToFirst()) {
                            int dataColumn = cursor.getColumnIndex("_data");
                            do {
                                String path = cursor.getString(dataColumn);
                                set.add(path);
                                logger.debug("Thumbnail path: " + path);
                            } while (cursor.moveToNext());
                        }
                    } catch (Throwable throwable) {
                        localThrowable = throwable;
                        throw throwable;
                    }
                } finally {
                    if (cursor != null) {
                        if (localThrowable != null) {
                            try {
                                cursor.close();
                            } catch (Throwable throwable) {
                                localThrowable.addSuppressed(throwable);
                            }
                        } else {
                            cursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }

        return set;
    }

    /**
     * Result of one page: whether it had rows, and the id of the last row read.
     */
    private static final class QueryBatch {
        boolean hasMore;
        int lastId;

        private QueryBatch() {
            this.hasMore = false;
        }
    }

    public static void scanFiles(Context context, String... filePaths) {
        // Null MIME types leave type detection to the scanner; the callback only logs each
        // completed path.
        MediaScannerConnection.scanFile(context, filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public final void onScanCompleted(String path, Uri uri) {
                MediaScanHelper.logger.debug("Scan completed: " + path);
            }

        });
    }
}
