/*
 * Reports log-like junk in three steps within scan. First, every .log file that the media store
 * finds on external storage goes into a single item. Second, each fixed app-data path in
 * titledPaths that exists and has a positive size gets its own item. Third, .jpg files in the DCIM
 * .thumbnails folder that the media store's thumbnail paths don't list go into one more item. Each
 * size goes to onSizeFound as it is found, each item goes to onItemFound only once its size is
 * positive, and every item is preselected.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.os.Environment;

import com.alsato.boost.res.R;
import com.alsato.boost.common.MediaScanHelper;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.junkclean.cache.JunkFileCallback;
import com.alsato.boost.junkclean.model.NameSizePair;
import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.PathsJunkItem;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LogFileScanner extends JunkScanner {

    private static final ThLogger LOG = ThLogger.forClass(LogFileScanner.class);
    /**
     * Maps an absolute path to the title shown for it; built once in the constructor, so the set
     * of paths is fixed per instance.
     */
    private Map<String, String> titledPaths;

    public LogFileScanner(Context context, ScanProgress options, Set<String> excludedPaths) {
        super(context, options, excludedPaths);
        Map<String, String> paths = new HashMap<>();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // this.context is the application context stored by the superclass constructor, which is
        // why super must run before these lookups.
        paths.put(dir + "/Android/data/com.tencent.tim/files/tbslog", this.context.getString(R.string.title_tencent_log));
        paths.put(dir + "/Android/data/com.ebay.lid", this.context.getString(R.string.title_ebay_sdk_cache));
        titledPaths = paths;
    }

    @Override
    public final void scan(final ScanCallback callback) {
        final PathsJunkItem logItem = new PathsJunkItem();
        logItem.selected = true;
        logItem.title = context.getString(R.string.log);
        logItem.comment = context.getString(R.string.comment_suggest_to_clean);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        MediaScanHelper.findFiles(context, path, ".log", new JunkFileCallback() {
            @Override
            public void onFileFound(NameSizePair file) {
                long size = file.size;
                logItem.paths.add(file.name);
                logItem.size.addAndGet(size);
                callback.onSizeFound(size);
            }

            @Override
            public boolean isCancelled() {
                return callback.isCancelled();
            }
        });

        // The log item is reported only if its files add up to more than zero bytes; if every .log
        // file is zero bytes, nothing is reported.
        if (logItem.size.get() > 0 && !CollectionUtils.isEmpty(logItem.paths)) {
            callback.onItemFound(logItem);
        } else {
            LOG.debug("Find nothing log files");
        }
        Map<String, String> paths = titledPaths;
        if (!CollectionUtils.isEmpty(paths)) {
            for (Map.Entry<String, String> pair : paths.entrySet()) {
                String filePath = pair.getKey();
                File file = new File(filePath);
                if (file.exists()) {
                    // calculateSize runs twice, once for this test and once for the stored size,
                    // so the stored value comes from the second walk.
                    if (FileUtils.calculateSize(file) > 0) {
                        PathsJunkItem item = new PathsJunkItem();
                        item.size.set(FileUtils.calculateSize(file));
                        item.paths.add(filePath);
                        item.selected = true;
                        item.title = pair.getValue();
                        item.comment = context.getString(R.string.comment_suggest_to_clean);
                        callback.onSizeFound(item.size.get());
                        callback.onItemFound(item);
                    }

                }
            }
        }
        // Thumbnails are scanned last, whether or not the earlier steps found anything.
        scanThumbnails(callback);
    }

    private void scanThumbnails(ScanCallback callback) {
        // Thumbnail paths known to the media store; files in this set are left out of the item.
        Set<String> searchedJpgFiles = MediaScanHelper.getThumbnailPaths(context);

        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
        File[] fileList = dcim.listFiles();
        // A missing or empty folder, which gives a null or zero-length list, ends this step
        // without an item.
        if (fileList == null || fileList.length <= 0) {
            LOG.debug("Get files from DCIM failed");
            return;
        }
        PathsJunkItem cacheItem = new PathsJunkItem();
        cacheItem.selected = true;
        cacheItem.title = context.getString(R.string.title_useless_thumbnails);
        cacheItem.comment = context.getString(R.string.comment_suggest_to_clean);
        for (File file : fileList) {
            if (!file.getName().endsWith(".jpg")) {
                continue;
            }
            // Cancelling returns without reporting the partial item, though sizes already passed
            // to onSizeFound stay reported.
            if (callback.isCancelled()) {
                return;
            }
            String fullPath = file.getAbsolutePath();
            if (searchedJpgFiles.contains(fullPath)) {
                continue;
            }
            long size = new File(fullPath).length();
            callback.onSizeFound(size);
            cacheItem.size.addAndGet(size);
            cacheItem.paths.add(fullPath);
        }
        if (cacheItem.size.get() > 0) {
            callback.onItemFound(cacheItem);
        }
    }
}
