/*
 * Collects .jpg and .jpg.hwbk files directly inside the DCIM .thumbnails folder into one
 * MultiPathJunkItem. It reports each file's size as it goes and reports the item once its total is
 * positive. The item is not preselected, and the loop never checks for cancellation.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.os.Environment;

import com.alsato.boost.res.R;
import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.MultiPathJunkItem;
import com.welvelix.common.ThLogger;

import java.io.File;
import java.util.Set;

public class ThumbnailScanner extends JunkScanner {

    private static final ThLogger LOG = ThLogger.forClass(ThumbnailScanner.class);

    public ThumbnailScanner(Context context, ScanProgress options, Set<String> excludedPaths) {
        super(context, options, excludedPaths);
    }

    @Override
    public final void scan(ScanCallback callback) {
        File thumbDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), ".thumbnails");
        MultiPathJunkItem junkItem = new MultiPathJunkItem();
        if (thumbDir.exists()) {
            File[] files = thumbDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Names are lowercased so .JPG matches too; only direct children are examined,
                    // and subfolders are not entered.
                    String path = file.getName().toLowerCase();
                    if (path.endsWith(".jpg") || path.endsWith(".jpg.hwbk")) {
                        junkItem.paths.add(file.getAbsolutePath());
                        long size = file.length();
                        junkItem.size.addAndGet(size);
                        callback.onSizeFound(size);
                    }
                }
            }
            // Title and selection are set even when nothing matched, but the item is reported only
            // with a positive total.
            junkItem.selected = false;
            junkItem.title = context.getString(R.string.item_title_gallery_thumbnails);
            if (junkItem.size.get() > 0) {
                callback.onItemFound(junkItem);
            }
        } else {
            LOG.debug("DCIM thumbnail dir does not exist");
        }
    }
}
